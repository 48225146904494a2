/*
 * Collects property rows as JSON objects and turns them into three property-file texts: default,
 * test and real values. Callers add rows with addProperty or setProperty, call endProperty once,
 * then read the getters. A getter returns null when no row supplied that kind of value. Rows with
 * PRPT_TP 1 are skipped, type 2 rows become group values, and all others are stored under their
 * group id.
 */
package jex.agent.reload.prop;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

import jex.json.JSONObject;
import jex.util.JexProperties;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * 프로퍼티 파일 내용 생성을 담당한다<br>
 * 
 * 
 */
public class PropertiesCreator {
	
	/**
	 * 프로퍼티 정보를 조회 했다
	 */
	private List<JSONObject> _array   = new LinkedList<JSONObject>();
	/**
	 * 프로퍼티 파일 내용을 생성했다
	 */
	private String           _strDefaultValue = null;
	/**
	 * Like the default text, the test and real texts stay null until endProperty finds at least
	 * one non-blank value for them.
	 */
	private String           _strTestValue = null;
	private String           _strRealValue = null;
	//================================================================================
	// CONSTRUCTOR
	//================================================================================
	/**
	 * CONSTRUCTOR
	 */
	public PropertiesCreator() {
		// NONE
	}
	
	//================================================================================
	// METHOD
	//================================================================================
	/**
	 * 프로퍼티 생성을 위한 데이터를 추가한다.<br>
	 * 
	 * @param json
	 */
	public void addProperty(JSONObject json) {
		// Null rows are dropped, so endProperty never has to check for them.
		if (json == null) 
			return;
		_array.add(json);
	}
	
	/**
	 * 작업을 종료하고 기본/테스트/실서버 프로퍼티 내용을 생성한다
	 */
	public void endProperty() {
		JexProperties propDefault = new JexProperties();
		JexProperties propTest = new JexProperties();
		JexProperties propReal = new JexProperties();
		
		String strGrpId = null;
		int    nPrptTp = 0;
		String strPrptKey = null;
		String strPrptVal = null;
		String strPrptValTest = null;
		String strPrptValReal = null;
		for (JSONObject json : _array) {
			// A missing PRPT_TP reads as 0, which sends the row down the ordinary grouped-property
			// path.
			nPrptTp   = json.getInt("PRPT_TP", 0);
			if (nPrptTp == 1) {
				// 메모리 변수는 파일로 생성하지 않는다
			} 
			else {
				strGrpId      = json.getString("GRP_ID");
				strPrptKey    = json.getString("PRPT_KEY");
				strPrptVal    = json.getString("PRPT_VAL");
				strPrptValTest= json.getString("PRPT_VAL_TEST");
				strPrptValReal= json.getString("PRPT_VAL_REAL");
				
				// A row without a key is skipped even if it carries values.
				if (StringUtil.isBlank(strPrptKey))
					continue;
				
				// A blank group id or "ROOT" becomes null, which stores the key without a group.
				if (StringUtil.isBlank(strGrpId) || "ROOT".equals(strGrpId))
					strGrpId = null;
				
				// Type 2 rows go through setGroupValue keyed by the key alone, so their group id
				// is not passed on.
				if (nPrptTp == 2) {
					// Each environment takes only non-blank values; a row with PRPT_VAL "a" and a
					// blank PRPT_VAL_TEST lands only in the default set.
					if (!StringUtil.isBlank(strPrptVal))
						propDefault.setGroupValue(strPrptKey, strPrptVal);
					if (!StringUtil.isBlank(strPrptValTest))
						propTest.setGroupValue(strPrptKey, strPrptValTest);
					if (!StringUtil.isBlank(strPrptValReal))
						propReal.setGroupValue(strPrptKey, strPrptValReal);
				} else {
					if (!StringUtil.isBlank(strPrptVal))
						propDefault.setProperty(strGrpId, strPrptKey, strPrptVal);
					if (!StringUtil.isBlank(strPrptValTest))
						propTest.setProperty(strGrpId, strPrptKey, strPrptValTest);
					if (!StringUtil.isBlank(strPrptValReal))
						propReal.setProperty(strGrpId, strPrptKey, strPrptValReal);
				}

			}
		}
		// An empty set leaves its text null, and ReloadProperties.saveFile then deletes that
		// environment's file instead of writing it.
		if (propDefault.size() > 0)
			_strDefaultValue = toString(propDefault);
		if (propTest.size() > 0)
			_strTestValue = toString(propTest);
		if (propReal.size() > 0)
			_strRealValue = toString(propReal);
		
	}
	protected String toString(JexProperties prop) {
		ByteArrayOutputStream out = null;
		
		try {
			out = new ByteArrayOutputStream();
			PrintWriter writer = new PrintWriter(out);
			prop.store(writer);
			// Flushing pushes the buffered text into the byte stream before its bytes are read.
			writer.flush();
			writer.close();
			return new String(out.toByteArray());
			
		} finally {
			JexUtil.close(out);
		}
	}
	/**
	 * 프로퍼티 정보를 셋 한다.<br>
	 * 
	 * @param groupName
	 * @param key
	 * @param defaultValue
	 * @param testValue
	 * @param realValue
	 */
	public void setProperty(String groupName, String key, String defaultValue, String testValue, String realValue) {
		JSONObject json = new JSONObject();
		json.put("GRP_ID", groupName);
		json.put("PRPT_KEY", key);
		json.put("PRPT_VAL", defaultValue);
		json.put("PRPT_VAL_TEST", testValue);
		json.put("PRPT_VAL_REAL", realValue);
		// PRPT_TP is not set here, so the row is treated as an ordinary grouped property.
		addProperty(json);
	}
	/**
	 * 기본 값을 리턴한다<br>
	 * 
	 * @return
	 */
	public String getDefaultValue() {
		return _strDefaultValue;
	}
	/**
	 * 테스트 값을 리턴한다<br>
	 * 
	 * @return
	 */
	public String getTestValue() {
		return _strTestValue;
	}
	/**
	 * 실서버 값을 리턴한다<br>
	 * 
	 * @return
	 */
	public String getRealValue() {
		return _strRealValue;
	}
	
	
}

package jex.agent.reload.prop;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import jex.agent.client.cache.file.IFileCacheListener;
import jex.json.JSONObject;
import jex.util.date.DateTime;
import jex.util.seq.impl.SeqForMemory;

/**
 * ReloadPropertiesListener 캐쉬 업데이트 요청에 대해서 처리한다
 * 
 * 전송문자셋 UTF-8만이 가능하다
 * 
 *
 */
public class ReloadPropertiesListener implements IFileCacheListener {
	/**
	 * 캐쉬를 업데이트 하기위한 키값.
	 */
	public static final String KEY_ID = "JEX.PROP";
	////////////////////////////////////////////////////////////////////////////
	// ATTRIBUTES;
	////////////////////////////////////////////////////////////////////////////
	/**
	 * UUID를 만들기 위한 SEQ
	 */
	private static SeqForMemory seq = new SeqForMemory("UUID", 9999);
	/**
	 * Reload 속성을 사용하기 위한 클라스
	 */
	private ReloadProperties _prop = null;
	/**
	 * 업데이트 작업별 PropertiesCreator 를 일시적으로 보관한다
	 */
	private Map<String, Map<String, PropertiesCreator>> _pool = new Hashtable<String, Map<String, PropertiesCreator>>();
	////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR;
	////////////////////////////////////////////////////////////////////////////
	/**
	 * CONSTRUCTOR
	 */
	public ReloadPropertiesListener() {
		ReloadProperties.setReloadPropertiesListener(this);
	}
	/**
	 * 데이터 반영을 위한 클라스를 입력한다
	 * @param prop
	 */
	protected void setReloadProperties(ReloadProperties prop) {
		_prop = prop;
	}
	/**
	 * 캐쉬 아이디를 리턴한다.
	 */
	@Override
	public String getId() {
		return KEY_ID;
	}
	/**
	 * 캐쉬 정보가 변경 되었다. 일반적으론 File Change Monitor 정보
	 */
	@Override
	public void change() {
		_prop.loadProp();
	}
	/**
	 * 캐쉬 정보가 있는한 이 클라스에 대한 처리 여부를 판단한다
	 */
	@Override
	public boolean hasCache() {
		// Reports a cache only after the target is set and at least one group has been loaded.
		if (_prop != null && ReloadProperties.size() > 0)
			return true;
		return false;
	}
	/**
	 * 업데이트 정보가 정상적인 정보인지 판단여부이다. 
	 * 인증처리, 정상 시간내인지 등의 정보를 이용한다.
	 * 
	 * 내부적으로 감시 정보가 있는 경우라면 항상 이 옵션을 필요로 한다.
	 */
	@Override
	public boolean isValidCacheFile() {
		return true;
	}
	/**
	 * 서버에서 업데이트 이벤트가 시작되었다. 업데이트 작업 아이디를 생성한다.
	 * 
	 */
	@Override
	public String beginUpdate() {
		// Work id is a timestamp plus a memory sequence, which keeps ids apart within the same
		// second up to the sequence's limit.
		return DateTime.getInstance().getDate("YYYYMMDDHH24MISS")+"_"+seq.getSeqFormat();
	}

	@Override
	public boolean updateCache(String uuid, JSONObject json) throws IOException {
		// Rows that arrive before the target is set are dropped. The method always returns false,
		// even for accepted rows.
		if (_prop == null) 
			return false;
		String strPrptId = json.getString("PRPT_ID");
		// Rows are grouped by work id and then by PRPT_ID, and the PRPT_ID becomes the base of the
		// file name.
		PropertiesCreator creator = getPropertiesCreator(uuid, strPrptId);
		creator.addProperty(json);
		return false;
	}
	/**
	 * 작업 아이디를 이용하여 작업 프로퍼티 정보를 얻는다
	 * 
	 * @param uuid
	 * @param fileName
	 * @return
	 */
	protected PropertiesCreator getPropertiesCreator(String uuid, String fileName) {
		Map<String, PropertiesCreator> creators = _pool.get(uuid);
		if (creators == null) {
			creators = new HashMap<String, PropertiesCreator> ();
			_pool.put(uuid, creators);
		}
		PropertiesCreator result = creators.get(fileName);
		if (result == null) {
			result = new PropertiesCreator();
			creators.put(fileName, result);
		}
		return result;
	}
	/**
	 * 업데이트 정보를 반영한다.<br>
	 * 
	 * @param uuid
	 * @throws IOException
	 */
	@Override
	public void endUpdate(String uuid) throws IOException {
		// An unknown work id, or one with no rows, writes nothing.
		Map<String, PropertiesCreator> creators = _pool.remove(uuid);
		if (creators == null)
			return;
		String strKey = null;
		Iterator<String> ite = creators.keySet().iterator();
		while (ite != null && ite.hasNext()) {
			strKey = ite.next();
			PropertiesCreator creator = creators.get(strKey);
			creator.endProperty();
			// Each PRPT_ID is rebuilt and saved in turn; the work entry has left _pool.
			_prop.saveFile(strKey, creator.getDefaultValue(), creator.getTestValue(), creator.getRealValue());
		}
	}

	/**
	 * 오류가 발생했을 경우 처리해야될 필요사항이 있다면
	 * 
	 * @param uuid
	 * @param t
	 */
	@Override
	public void endError(String uuid, Throwable t) {
		
	}
}

package jex.agent.reload.prop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import jex.agent.JexAgentUtil;
import jex.agent.client.cache.CacheUtil;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemConfig;
import jex.util.JexProperties;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.crypto.JexMessageDigest;
import jex.util.date.DateTime;
import jex.util.file.FileUtil;

/**
 * 설정파일을 다이나믹하게 관리한다.<br>
 * 
 * 캐쉬 쓰레드를 통해서 지속적으로 로딩을 한다. <br>
 * 
 *
 */
public class ReloadProperties {
	/**
	 * 시스템 프로퍼티로 지정된 키를 이용한다.<br>
	 * -Djex.agent.properties.mode=REAL<br>
	 * -Djex.agent.properties.mode=TEST<br>
	 */
	public static final String KEY_FILE_MODE_PROP = "jex.agent.properties.mode";
	/**
	 * ReloadProperties Root Tag
	 */
	public static final String KEY_TAG_ROOT = "reloadProperties";
	/**
	 * 파일 모드 설정 경로
	 */
	public static final String KEY_FILE_MODE_CONFIG = KEY_TAG_ROOT+"/@mode";
	
	//==========================================================================
	// 파일 맵핑
	//==========================================================================
	/**
	 * 기본값을 가지고 있는 파일;
	 */
	private static final String VALUE_DEFAULT = ".default";
	/**
	 * 테스트서버용을 가지고 있는 파일;
	 */
	private static final String VALUE_TEST    = ".test";
	/**
	 * 실서버용 값을 파일로 관리한다
	 */
	private static final String VALUE_REAL    = ".real";
	
	
	private static final String VALUE_DEFAULT_FILE = VALUE_DEFAULT+".prop";
	private static final String VALUE_TEST_FILE    = VALUE_TEST+".prop";
	private static final String VALUE_REAL_FILE    = VALUE_REAL+".prop";
	
	/**
	 * JexProperty 파일 정보를 설정한다
	 */
	private static final String KEY_INFO_GROUP    = "__ReloadProperties_INFO__";
	/**
	 * 파일 정보
	 */
	private static final String KEY_INFO_FILE_PATH= "PATH_";
	/**
	 * 파일 정보
	 */
	private static final String KEY_INFO_FILE_DATE= "DATE_";
	/**
	 * 파일 정보
	 */
	private static final String KEY_INFO_FILE_SIZE= "SIZE_";
	/**
	 * 파일 정보
	 */
	private static final String KEY_INFO_FILE_HASH= "HASH_";
	
	//==========================================================================
	// LOG
	//==========================================================================
	/**
	 * LOGGER
	 */
	private static JexLogger LOG = JexLogFactory.getLogger(ReloadProperties.class);
	//==========================================================================
	// 
	//==========================================================================
	private static ReloadProperties _instance = new ReloadProperties();
	/**
	 * REALODING 속성을 이용할 수 있는 클레스의 인스탄스받는는 메소드
	 * @return
	 */
	protected static ReloadProperties getInstance() {
		return _instance;
	}
	/**
	 * RELOAD 속성을 사용하기위한
	 * @param listener
	 */
	protected static void setReloadPropertiesListener(ReloadPropertiesListener listener) {
		if (listener != null) {
			// Hands the singleton to the listener; without this call, updateCache and hasCache see
			// a null target.
			listener.setReloadProperties(getInstance());
		}
	}
	/**
	 * SIZE
	 * @return
	 */
	public static int size() {
		return getInstance()._pool.size();
	}
	/**
	 * 전제 정보를 관찰하기 위한 정보;
	 * @return
	 */
	public static String getDebugString() {
		return getInstance().getDebugStringImpl();
	}
	
	
	/**
	 * 지정한 키에 의해 속성 정보를 리턴한다<br>
	 * 
	 * @param groupId
	 * @return
	 */
	public static JexProperties getProperties(String groupId) {
		return getInstance().getPropertiesImpl(groupId);
	}
	//==========================================================================
	//
	//==========================================================================
	/**
	 * 속성 정보를 저장한다
	 */
	private Map<String, JexProperties> _pool = new Hashtable<String, JexProperties>();
	/**
	 * 루트 디렉토리
	 */
	private File   _rootPath = null;
	/**
	 * FILE MODE PARAMETER
	 */
	private String _strFileMode = null;
	//==========================================================================
	// CONSTRUCTOR
	//==========================================================================
	/**
	 * CONSTRUCTOR
	 */
	private ReloadProperties() {
		// The singleton loads once when the class is initialised; later reloads come through
		// change().
		loadProp();
	}
	//==========================================================================
	// 속성 정보를 TEST 하기위한 정보
	//==========================================================================
	/**
	 * 전제 정보를 관찰하기 위한 정보;
	 * @return
	 */
	private String getDebugStringImpl() {
		StringBuilder  result = new StringBuilder();
		Map<String, JexProperties> pool = _pool;
		Iterator<String> ite = pool.keySet().iterator();
		String strKey = null;
		while (ite != null && ite.hasNext()) {
			strKey = ite.next();
			JexProperties prop = pool.get(strKey);
			result.append("========================================================================").append("\n");
			result.append(strKey).append("\n");
			result.append("========================================================================").append("\n");
			
			ByteArrayOutputStream out = null;
			PrintWriter pw = null;
			try {
				out = new ByteArrayOutputStream();
				pw  = new PrintWriter(out);
				prop.store(pw);
				pw.flush();

				result.append(new String(out.toByteArray()));
			} finally {
				JexUtil.close(out);
				JexUtil.close(pw);
				
			}
		}
		return result.toString();
	}
	//==========================================================================
	//
	//==========================================================================
	/**
	 * 지정한 디렉토리의 정보들을 이용해서 PROPERTIES 를 변경한다.
	 */
	protected synchronized void loadProp() {
		Map<String, JexProperties> loadPool = new Hashtable<String, JexProperties>();
		
		if (LOG.isDebug())
			LOG.debug(getClass().getName(),":",getRootPath());
		// 지정한 디렉토리 내부에 있는 파일 정보들을 이용해서 설정파일을 읽는다
		File[] files = getRootPath().listFiles();
		// A root that cannot be listed leaves the current pool untouched.
		if (files == null) 
			return;
	
		String strId = null;
		JexProperties prop = null;
		File fileSub  = null;
		for (File file : files) {
			try {
				// (DEFAULT 파일를 처리 한다
				// 			JAVACS.BBB.default.prop
				if (file.getName().endsWith(VALUE_DEFAULT_FILE)) {
					strId = getOriginalFileId(file);
					prop  = loadPool.get(strId);
					if (prop == null) {
						prop = new JexProperties();
						loadPool.put(strId, prop);
					}
					// 기본파일을 딱 한번 기존의 정보를 변경 못하도록 정보를 관리한다.
					loadProperties(prop, strId, file, false);
					// 현재 파일 모드에 의존성 설정 정보를 추가로 참조 한다.
					if (!StringUtil.isBlank(getFileMode())) {
						// strId plus the mode suffix, e.g. "A.B" + ".test.prop" gives
						// "A.B.test.prop" beside "A.B.default.prop".
						fileSub = new File(file.getParentFile(), strId+getFileMode());
						//	JAVACS.BBB.test.prop
						if (fileSub.exists()) {
							loadProperties(prop, strId, fileSub, true);
						} else {
							if (LOG.isDebug()) {
								LOG.debug("load Properties Not exists() "+fileSub.getAbsolutePath());
							}
						}
					}
				}
			} catch (Throwable t) {
				if (LOG.isError())
					LOG.error(t);
			}
			
		}
		// The new map is built in full before being swapped in, so readers see either the old or
		// the new set; the old map is emptied afterwards.
		Map<String, JexProperties> tempPool = _pool;
		_pool = loadPool;
		tempPool.clear();
		
		if (LOG.isDebug()) {
			LOG.debug(_pool);
		}
	}
	/**
	 * 정보를 추가, 업데이트 시킨다.<br>
	 * 
	 * @param prop
	 * @param id
	 * @param file
	 */
	protected void loadProperties(JexProperties prop, String id, File file, boolean update ) {
		try {
			if (update)
				prop.setUpdateMode(true);
			if (LOG.isDebug()) {
				LOG.debug("load Properties "+file.getAbsolutePath());
			}
			prop.load(file, "UTF-8");

			if (update)
				prop.setUpdateMode(false);
			
			// Source path, modification time, size and MD5 of each loaded file are recorded under
			// a reserved group, one key per file name.
			prop.setProperty(KEY_INFO_GROUP, KEY_INFO_FILE_PATH+file.getName(), file.getAbsolutePath());
			prop.setProperty(KEY_INFO_GROUP, KEY_INFO_FILE_DATE+file.getName(), DateTime.getInstance().getDate(file.lastModified(), "yyyy/mm/dd hh24:mi:ss"));
			prop.setProperty(KEY_INFO_GROUP, KEY_INFO_FILE_SIZE+file.getName(), String.valueOf(file.length()));
			prop.setProperty(KEY_INFO_GROUP, KEY_INFO_FILE_HASH+file.getName(), JexMessageDigest.getHashString(JexMessageDigest.Algorithm.MD5, file));
			
		} catch (Throwable t) {
			if (LOG.isError())
				LOG.error(t);
			
		}
	}
	/**
	 * 현재 로딩 모드
	 * @return
	 */
	protected String getFileMode() {
		if (_strFileMode == null) {
			String strTmp = JexAgentUtil.getProperty(KEY_FILE_MODE_CONFIG, KEY_FILE_MODE_PROP, null);
			// Blank or "DEVL" means no mode file, "test" selects ".test.prop", and any other value
			// selects ".real.prop". The result is computed once and cached.
			if (StringUtil.isBlank(strTmp) || "DEVL".equalsIgnoreCase(strTmp)) {
				_strFileMode = "";
			} else if ("test".equalsIgnoreCase(strTmp)) {
				_strFileMode = VALUE_TEST_FILE;
			} else {
				_strFileMode = VALUE_REAL_FILE;
			}
			if (LOG.isDebug())
				LOG.debug("load Properties FileMode :: "+strTmp+":"+_strFileMode);
		}
		return _strFileMode;
	}
	/**
	 * id.default.prop ===> id 를 추출한다
	 * 
	 * @param file
	 * @return
	 */
	protected String getOriginalFileId(File file) {
		String strFileName = FileUtil.getBaseName(file);
		// Strips ".default" from the base name, e.g. "A.B.default" gives "A.B"; this assumes the
		// base name already lacks ".prop".
		return strFileName.substring(0, strFileName.length() - VALUE_DEFAULT.length());
	}
	
	/**
	 * 프로퍼티 파일이 있는 루트 디렉토리를 리턴한다
	 * 
	 * @return
	 */
	protected File getRootPath() {
		if (_rootPath == null) {
			// agent/reloadProperties path 
			String strPath = JexSystemConfig.get("agent/"+KEY_TAG_ROOT, "path");
			
			if (!StringUtil.isBlank(strPath)) {
				_rootPath = new File(strPath);
				
				try {
					// A configured path containing ".." is replaced by its canonical form.
					if (_rootPath.getAbsolutePath().indexOf("..") != -1) {
						System.out.println(_rootPath.getCanonicalPath());
						_rootPath = new File(_rootPath.getCanonicalPath());
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			} else {
				// With no configured path, files live in ".files" under the cache root for this
				// listener's id.
				_rootPath = new File(CacheUtil.getRoot(ReloadPropertiesListener.KEY_ID),".files");
			}
			
			if (!_rootPath.exists())
				_rootPath.mkdirs();
			if (LOG.isDebug())
				LOG.debug("ReloadProperties path :: "+_rootPath);
		}
		return _rootPath;
	}
	/**
	 * 전송해온 정보다. 기본/ 테스트/ 실서버 정보를 구분하여 해당 파일로 저장되도록 한다
	 * 
	 * CAUTION! 중간에 업데이트 한다면 안에 정보도 안보이도 할 수 있다.
	 * 
	 * @param id
	 */
	protected void saveFile(String id, String defaultCtt, String testCtt, String realCtt) throws IOException{
		// Each environment file is written when its content is non-blank and deleted otherwise, so
		// a save replaces all three files for the id.
		if (!StringUtil.isBlank(defaultCtt)) {
			saveFile(id+VALUE_DEFAULT, defaultCtt);
		} else {
			deleteFile(id+VALUE_DEFAULT);
		}
		if (!StringUtil.isBlank(testCtt)) {
			saveFile(id+VALUE_TEST   ,    testCtt);
		} else {
			deleteFile(id+VALUE_TEST);
		}
		if (!StringUtil.isBlank(realCtt)) {
			saveFile(id+VALUE_REAL   ,    realCtt);
		} else {
			deleteFile(id+VALUE_REAL);
		}
	}
	/**
	 * 파일을 삭제한다 
	 * 
	 * @param id
	 * @throws IOException
	 */
	protected void deleteFile(String id) throws IOException {
		FileUtil.delete(getFileInRoot(id+".prop"));
	}
	/**
	 * 루트 디렉토리 하위의 파일을 리턴한다
	 * 
	 * @param name
	 * @return
	 * @throws IOException
	 */
	private File getFileInRoot(String name) throws IOException {
		File root = getRootPath();
		File file = new File(root, name);
		String strRoot = root.getCanonicalPath();
		if (!strRoot.endsWith(File.separator))
			strRoot = strRoot + File.separator;
		// Rejects names whose canonical path leaves the root directory, e.g. a name containing
		// "../".
		if (!file.getCanonicalPath().startsWith(strRoot))
			throw new IOException("invalid properties file name :: " + name);
		return file;
	}
	/**
	 * 임시 파일에 저장한 뒤 대상 파일로 옮긴다
	 * 
	 * @param id
	 * @param ctt
	 * @throws IOException
	 */
	protected void saveFile(String id, String ctt) throws IOException {
		File fileTarget = getFileInRoot(id+".prop");
		File fileTmp    = getFileInRoot(id+".prop.tmp");

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileTmp);
			out.write(ctt.getBytes("UTF-8"));
			// Content is synced to disk before the move, so the target is replaced only by a fully
			// written file.
			out.getFD().sync();
		
		} finally {
			// If the stream could not be opened, out is null and the close fails; that failure is
			// swallowed by this catch.
			try {out.close();} catch (Throwable e) {}
		}
		FileUtil.move(fileTmp, fileTarget);
	}
	
	/**
	 * 지정한 키에 의해 속성 정보를 리턴한다<br>
	 * 
	 * @param groupId
	 * @return
	 */
	protected JexProperties getPropertiesImpl(String groupId) {
		JexProperties result = _pool.get(groupId);
		// An unknown group gets an empty JexProperties that is stored in the pool, so repeated
		// lookups share one object and size() grows.
		if (result == null) {
			result = new JexProperties();
			_pool.put(groupId, result);
		}
		return result;
	}
}

package nl.sydedex.client.caching;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;

import nl.sydedex.client.api.caching.Cache;

import org.apache.jcs.access.GroupCacheAccess;
import org.apache.jcs.access.exception.CacheException;
import org.apache.jcs.engine.control.CompositeCacheManager;
import org.apache.jcs.engine.memory.MemoryCache;

/**
 * Implementation of Cache, backed by Java Caching System.
 * 
 * 
 */
public class JCSDefaultCache implements Cache {

	private CompositeCacheManager cacheManager;

	private GroupCacheAccess jcsCache;

	/**
	 * Properties of this cache; cleared on dispose.
	 */
	protected Properties properties;

	/**
	 * Used to look up the region's memory cache again for memoryKeys and memorySize.
	 */
	private String cacheRegion;

	/**
	 * Default cache configuration file, from resources.
	 */
	private static final String DEFAULT_CONFIG = "resources/cache.ccf";

	/**
	 * More-level prefix of properties.
	 */
	private static final String PROPS_JCS_REGION_PREFIX = "nl.sydedex.client.caching.JCSDefaultCache.jcs.region";

	public JCSDefaultCache(String cacheRegion) {
		this(cacheRegion, getDefaultProps(cacheRegion), null);
	}

	/**
	 * Constructor. The configuration props use as base properties the jcs properties
	 * from DEFAULT_CONFIG.
	 * 
	 * @param cacheRegion
	 *            region of config
	 * @param props
	 *            Additional properties; keys starting with PROPS_JCS_REGION_PREFIX
	 *            are mapped to the given region.
	 */
	public JCSDefaultCache(String cacheRegion, Properties props) {
		this(cacheRegion, getDefaultProps(cacheRegion), getTransformedProps(props, cacheRegion));
	}

	/**
	 * Constructor. The configuration props use as base properties the jcs properties
	 * from DEFAULT_CONFIG.
	 * 
	 * @param cacheRegion
	 *            region of config
	 * @param propsBase
	 *            Intended to overwrite Base properties. In this class, this is intended to
	 *            be the properties, loaded from DEFAULT_CONFIG.
	 * @param propsIn
	 *            Additional properties, overwrite all above properties.
	 */
	public JCSDefaultCache(String cacheRegion, Properties propsBase, Properties propsIn) {

		if (propsIn != null) {
			// Values from propsIn override the base. The base Properties object passed in is
			// modified.
			propsBase.putAll(propsIn);
		}

		this.cacheRegion = cacheRegion;

		this.cacheManager = new CompositeCacheManager();
		this.cacheManager.configure(propsBase);
		this.jcsCache = new GroupCacheAccess(this.cacheManager.getCache(cacheRegion));
		// Every new instance starts with an empty region.
		this.clear();
	}

	/**
	 * Can be called more than once because of the null checks, but after it, all other methods
	 * throw NullPointerException.
	 */
	public void dispose() {
		if (this.jcsCache != null) {
			try {
				this.jcsCache.clear();
			} catch (CacheException e) {
				e.printStackTrace();
			}
			jcsCache.dispose();
			this.jcsCache = null;
		}
		if (this.cacheManager != null) {
			this.cacheManager.release();
			this.cacheManager = null;
		}
		this.properties = null;
	}

	public Object get(Object key) {
		return this.jcsCache.get(key);
	}

	public void store(Object key, Object value) throws IOException {

		try {
			// A failed put is only printed. The caller sees no error, and a later get returns
			// null.
			this.jcsCache.put(key, value);
		} catch (CacheException e) {
			e.printStackTrace();
		}
	}

	public void remove(Object key) {
		try {
			this.jcsCache.remove(key);
		} catch (CacheException e) {
			e.printStackTrace();
		}
	}

	public void clear() {
		try {
			this.jcsCache.clear();
		} catch (CacheException e) {
			e.printStackTrace();
		}
	}

	public boolean containsKey(Object key) {
		// A stored null value counts as absent.
		return this.jcsCache.get(key) != null;
	}

	public Iterator memoryKeys() {
		// Only keys in the memory tier are listed, as a snapshot array; entries held only by an
		// auxiliary cache are not included.
		MemoryCache memoryCache = cacheManager.getCache(this.cacheRegion)
				.getMemoryCache();
		Object[] array = memoryCache.getKeyArray();
		return Arrays.asList(array).iterator();
	}

	public int memorySize() {
		MemoryCache memoryCache = cacheManager.getCache(this.cacheRegion)
				.getMemoryCache();
		return memoryCache.getSize();
	}

	public String getStatisticsOverview() {
		return this.jcsCache.getStats();
	}

	// private methods

	/**
	 * Loads properties from cache.ccf
	 * 
	 * @param cacheRegion
	 * @return properties
	 */
	private static Properties getDefaultProps(String cacheRegion) {
		// The relative resource name resolves against this class's package. If the file is
		// missing, the defaults are empty.
		InputStream in = JCSDefaultCache.class.getResourceAsStream(DEFAULT_CONFIG);
		Properties defaults = new Properties();
		if (in != null) {
			// load defaults from the configuration file
			try {
				defaults.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Properties prop = new Properties();
		// The settings below are applied after the file contents, so they override any region
		// settings from cache.ccf.
		prop.putAll(defaults);
		// overwrite the disk path in prop with the temporary dir
		prop.setProperty("jcs.auxiliary.JCSDEFAULT.attributes.DiskPath", System
				.getProperty("java.io.tmpdir"));

		////////////////////////////////
		// REGION
		prop.setProperty("jcs." + "region" + "." + cacheRegion, "JCSDEFAULT");
		// Binds the region to the JCSDEFAULT auxiliary whose disk path is set above.
		prop.setProperty("jcs." + "region" + "." + cacheRegion + ".cacheattributes",
				"org.apache.jcs.engine.CompositeCacheAttributes");

		// Set custom region-config AFTER the config-properties from the
		// cache.ccf
		prop.setProperty("jcs." + "region" + "." + cacheRegion + ".cacheattributes.MaxObjects",
				"500");
		prop.setProperty("jcs." + "region" + "." + cacheRegion + ".cacheattributes."
				+ "MemoryCacheName", "org.apache.jcs.engine.memory.lru.LRUMemoryCache");
		// shrink the memory cache every 5 minutes
		prop.setProperty("jcs." + "region" + "." + cacheRegion + ".cacheattributes."
				+ "UseMemoryShrinker", "true");
		prop.setProperty("jcs." + "region" + "." + cacheRegion + ".cacheattributes."
				+ "MaxMemoryIdleTimeSeconds", "86400"); // 24 hours
		prop.setProperty("jcs." + "region" + "." + cacheRegion + ".cacheattributes."
				+ "ShrinkerIntervalSeconds", "300"); // 5 minutes
		//
		////////////////////////////////

		return prop;
	}

	/**
	 * Maps all given properties, starting with the prefix PROPS_JCS_REGION_PREFIX, to the given region.
	 * 
	 * 
	 */
	private static Properties getTransformedProps(Properties props, String cacheRegion) {
		Properties transformedProps = new Properties();
		// Only direct entries are seen, not nested Properties defaults. Every key must be a
		// String, or a ClassCastException is thrown.
		Iterator it = props.keySet().iterator();
		String prop;
		while (it.hasNext()) {
			prop = (String) it.next();
			if (prop.startsWith(PROPS_JCS_REGION_PREFIX)) {
				// With region "docs", PROPS_JCS_REGION_PREFIX + ".cacheattributes.MaxObjects"
				// becomes "jcs.region.docs.cacheattributes.MaxObjects".
				transformedProps.put("jcs." + "region" + "." + cacheRegion
						+ prop.substring(PROPS_JCS_REGION_PREFIX.length()), props.get(prop));
			} else {
				transformedProps.put(prop, props.get(prop));
			}
		}
		return transformedProps;
	}
}

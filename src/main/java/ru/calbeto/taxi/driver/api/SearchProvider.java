/*
 * Turns a JSON configuration into a search provider that builds request URLs from a template and
 * parses responses into AddressItem results. The constructor reads the config into field paths,
 * kind translations, a position layout and an ordered list of PathNode steps. buildUrl fills the
 * template; search optionally decrypts the response, then parseJson walks the steps through
 * parseLevelObject and parseLevelArray down to each result object, which parseItem converts.
 * Static factories build the built-in providers, caching most of them, and getProviderForType
 * picks one by a numeric search type.
 */
package ru.calbeto.taxi.driver.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.app.AppAplication;
import ru.calbeto.taxi.driver.app.NameMode;
import ru.calbeto.taxi.driver.adapters.AddressItem;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.AppVersion;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.AesCipher;
import ru.calbeto.utils.geo.LatLng;

public class SearchProvider {
	/**
	 * When true, search decrypts each response with AesCipher before parsing;
	 * createAddressProvider sets it.
	 */
	public boolean encrypted;	
	
	/**
	 * Returns newline-separated client parameters; createAddressProvider swaps each newline for
	 * '&', giving app_type=driver&ver=<version name>&client_type=5& right before addr=%s.
	 */
	public static final String getClientParams() {
		return String.format("app_type=%s\nver=%s\nclient_type=5\n", "driver", AppVersion.getVersionName(AppAplication.getAppContext()));
	}
	
	public SearchProvider(String config) throws JSONException {
		this(config, false);
	}
	
	/**
	 * A blank config returns early and leaves format, paths and configs null, as ChainedProvider
	 * and EmptyProvider use it. Otherwise url, type, short_name, full_name, pos and path are
	 * required, plus json.root for non-XML types, and a missing key throws JSONException to the
	 * caller.
	 */
	public SearchProvider(String config, boolean encrypted) throws JSONException {
		this.encrypted = encrypted;
		if (FormatUtils.isBlankString(config))
			return;
		JSONObject json = new JSONObject(config);
		urlTemplate = json.getString("url");
		String responseType = json.getString("type");
		// Any type other than xml, ignoring case, is treated as JSON.
		if (responseType.equalsIgnoreCase("xml"))
			this.format = ResponseType.Xml;
		else {
			this.format = ResponseType.Json;
			jsonConfig = new JsonConfig(this);
			JSONObject jsonconfig = json.getJSONObject("json");
			// Only the value array selects array parsing; other values such as item or none start
			// from an object.
			jsonConfig.rootIsArray = jsonconfig.getString("root").equalsIgnoreCase("array");
		}
		// Without this key the default lat_lon stays in place; any value other than lat_lon gives
		// lon_lat.
		if (json.has("lat_lon_mode")) {
			String s = json.getString("lat_lon_mode");
			latLonMode = s.equalsIgnoreCase("lat_lon") ? LatLonMode.lat_lon : LatLonMode.lon_lat;
		}
		// Field paths are split on '/', so metaDataProperty/GeocoderMetaData/text becomes three
		// steps for getField.
		shortNameFields = json.getString("short_name").split("/");
		fullNameFields = json.getString("full_name").split("/");
		// A kind object without kind_value_field, like the 2GIS name provider's empty one, leaves
		// kindConfig null, and parseItem then uses the default kind house.
		if (json.has("kind")) {
			JSONObject kind = json.getJSONObject("kind");
			if (kind.has("kind_value_field")) {
				kindConfig = new KindConfig(this, kind.getString("kind_value_field").split("/"));
				JSONArray translates = kind.getJSONArray("translates");
				for (int t = 0; t < translates.length(); t++) {
					JSONArray item = translates.getJSONArray(t);
					kindConfig.translates.put(item.getString(0), item.getString(1));
				}
			}
		}
		else 
			kindConfig = null;
		JSONObject pos = json.getJSONObject("pos");
		positionConfig = new PositionConfig(this);		
		// Only type single selects one delimited field; a missing or different type needs both
		// split field paths.
		positionConfig.single = pos.has("type") && pos.getString("type").equalsIgnoreCase("single");
		if (positionConfig.single) {
			positionConfig.delimiter = pos.getString("single_delimeter");
			positionConfig.singleField = pos.getString("single_field").split("/");
		}
		else {			
			positionConfig.latField = pos.getString("splitted_field_lat").split("/");
			positionConfig.lonField = pos.getString("splitted_field_lon").split("/");
		}
		// Path entries become PathNode steps in order. A missing index, name or is_main_arr
		// defaults to 0, empty or false, and any type other than node means an array.
		JSONArray path = json.getJSONArray("path");
		for (int p = 0; p < path.length(); p++) {
			JSONObject node = path.getJSONObject(p);
			PathType type = node.getString("type").equalsIgnoreCase("node") ? PathType.Node : PathType.Array;
			int index = node.has("index") ? node.getInt("index") : 0;
			String name = node.has("name") ? node.getString("name") : "";
			boolean mainArr = node.has("is_main_arr") ? node.getBoolean("is_main_arr") : false;
			pathNodes.add(new PathNode(this, type, index, name, mainArr));
		}
	}
	
	/**
	 * Maps the search type: 3 gives a fresh address provider for host, 4 a chained host provider,
	 * 1 the Yandex geocode fallback, -1 the empty provider, and any other value the default
	 * provider.
	 */
	public static SearchProvider getProviderForType(int searchType, String host) {
		SearchProvider provider;
		if (searchType == 3)
			provider = createAddressProvider(host, true);
		else if (searchType == 4) {
			provider = createHostProvider(host);
		}
		else if (searchType == 1) 
			provider = getFallbackProvider();
		else if (searchType == -1) 
			provider = getEmptyProvider();
		else
			provider = getDefaultProvider();
		return provider;
	}

	/**
	 * Builds a new chain on each call, and returns null after logging if building fails.
	 */
	public static SearchProvider createHostProvider(String host) {
		try {
			return new ChainedProvider(new HostProviders(host));
		} catch (JSONException e) {
			AppLog.logException(e);
		}
		return null;
	}
	
	/**
	 * Builds a new encrypted provider for the host's find_address endpoint on every call, with ids
	 * enabled and full names; it returns null after logging on a config error.
	 */
	public static SearchProvider createAddressProvider(String host, boolean urlEncode) {
		try {
			// The response is read as an object whose data field holds addrs, and every element of
			// addrs is an item with name, fullname, type and pos/lat, pos/lon.
			SearchProvider result = new SearchProvider("{type: 'json', url: 'http://" + host + "/clientapi_2/find_address?" + getClientParams().replace('\n', '&') +"addr=%s', json: {root: 'item'}, path: [{type: 'node', name: 'data'}, {type: 'node', name: 'addrs'}, {type: 'array', is_main_arr: true}], short_name: 'name', full_name: 'fullname', kind:{kind_value_field: 'type', translates: []}, pos: {type: 'splitted', splitted_field_lat: 'pos/lat', splitted_field_lon: 'pos/lon'}}", true);
			result.setUrlEncode(urlEncode);
			result.setIdEnabled(true);
			result.setNameMode(NameMode.FullName);
			return result;
		} catch (JSONException e) {
			AppLog.logException(e);
		}
		return null;
	}
	
	/**
	 * Passed into every AddressItem this provider creates.
	 */
	protected NameMode nameMode = NameMode.Default;
	
	/**
	 * String.format template with one %s for the request, plus {#lat#}, {#lon#}, {#lang#} and
	 * {#earp#} markers replaced afterwards; a literal percent sign must be written %%.
	 */
	String urlTemplate;

	public void setNameMode(NameMode nameMode) {
		this.nameMode = nameMode;
	}

	public ResponseType format;

	/**
	 * When false, spaces become '+' instead of full URL encoding.
	 */
	private boolean urlEncode = false;

	public void setUrlEncode(boolean urlEncode) {
		this.urlEncode = urlEncode;
	}
	
	LatLonMode latLonMode = LatLonMode.lat_lon;
	
	JsonConfig jsonConfig;
	
	String[] shortNameFields;
	String[] fullNameFields;
	KindConfig kindConfig;
	PositionConfig positionConfig;
	Vector pathNodes = new Vector();

	/**
	 * When false, parseItem leaves every id at 0 even if the result has one.
	 */
	private boolean idEnabled = false;
	
	public void setIdEnabled(boolean enabled)
	{
		idEnabled = enabled;
	}
	
	private boolean isIdEnabled() {
		return idEnabled;
	}
	
	/**
	 * The base class ignores the index; ChainedProvider overrides this to pick a delegate.
	 */
	public String buildUrl(int providerIndex, String request, String userLang, LatLng position, String earpCustomFields) {
		return buildUrl(request, userLang, position, earpCustomFields);
	}
	
	public String buildUrl(String request, String userLang, LatLng position, String earpCustomFields) {
		// Line breaks are flattened first, so 'Main 5\n' becomes 'Main 5 ' and, without URL
		// encoding, 'Main+5+'.
		if (!FormatUtils.isBlankString(request))
			request = request.replace('\n', ' ').replace('\r', ' ');
		if (!urlEncode && !FormatUtils.isBlankString(request))
			request = request.replace(' ', '+');
		try {
			// With urlEncode set, the request is UTF-8 form-encoded before it fills %s.
			request = String.format(urlTemplate, urlEncode ? URLEncoder.encode(request, "utf-8") : request);
		} catch (UnsupportedEncodingException e) {
			AppLog.logException(e);
			// If encoding fails, the unencoded request fills the template instead.
			request = String.format(urlTemplate, request);
		}
		// A null or zero position blanks both coordinate markers; otherwise each marker is filled
		// through FormatUtils.formatDecimal with a '.' separator and 5 digits.
		String result = LatLng.isNullOrZero(position) ? request.replace("{#lat#}", "").replace("{#lon#}", "") : request.replace("{#lat#}", FormatUtils.formatDecimal(position.latitude, '.', 5)).replace("{#lon#}", FormatUtils.formatDecimal(position.longitude, '.', 5));
		// A null language or null custom fields become empty strings.
		return result.replace("{#lang#}", userLang == null ? "" : userLang).replace("{#earp#}", earpCustomFields == null ? "" : earpCustomFields);
	}
	
	/**
	 * Handles an array reached by step nodeIndex. As the last step, a main array sends every
	 * element to parseItem, a non-main array step adds nothing, and a node step parses the element
	 * at its index. Otherwise a main array passes each element to the next step as an object, and
	 * a non-main one descends into the element at its index, as an object or array according to
	 * the next step's type. In the suggest config, step 0 takes element 1 of the root array as an
	 * array, and step 1 parses each element of it.
	 */
	@SuppressWarnings({ "unchecked" })
	private void parseLevelArray(int nodeIndex, JSONArray array, Vector items) throws JSONException {
		PathNode node = (PathNode) pathNodes.get(nodeIndex);
		if (nodeIndex == pathNodes.size() - 1) {
			if (node.type == PathType.Array) {
				if (node.mainArray) 
					for (int i = 0; i < array.length(); i ++) 
						parseItem(array.getJSONObject(i), items);
			} else
				parseItem(array.getJSONObject(node.index), items);
		} 
		else {
			PathNode next = (PathNode) pathNodes.get(nodeIndex + 1);
			if (node.mainArray) 
				for (int i = 0; i < array.length(); i ++)  
					parseLevelObject(nodeIndex + 1, array.getJSONObject(i), items);
			else if (next.type == PathType.Node) 
				parseLevelObject(nodeIndex + 1, array.getJSONObject(node.index), items);
			else
				parseLevelArray(nodeIndex + 1, array.getJSONArray(node.index), items);
		}
	}

	/**
	 * Handles an object reached by step nodeIndex, using that step's name as the key to descend.
	 * The last step parses object[name] as one item; otherwise object[name] goes to the next step
	 * as an object or array according to that step's type. In the Yandex geocode config the walk
	 * goes through response, GeoObjectCollection and the featureMember array, and then each
	 * element's GeoObject is parsed.
	 */
	@SuppressWarnings("unchecked")
	private void parseLevelObject(int nodeIndex, JSONObject object, Vector items) throws JSONException {
		PathNode node = (PathNode) pathNodes.get(nodeIndex);
		if (nodeIndex == pathNodes.size() - 1) 
			parseItem(object.getJSONObject(node.name), items);
		else {
			PathNode next = (PathNode) pathNodes.get(nodeIndex + 1);
			if (next.type == PathType.Node)
				parseLevelObject(nodeIndex + 1, object.getJSONObject(node.name), items);
			else
				parseLevelArray(nodeIndex + 1, object.getJSONArray(node.name), items);
		}
	}

	/**
	 * Converts one result object into an AddressItem and appends it, or skips it. Any exception,
	 * such as a missing field or an unparseable number, is logged and drops only this item, so its
	 * siblings still parse.
	 */
	@SuppressWarnings("unchecked")
	private void parseItem(JSONObject jsonObject, Vector items) {
		try {
			String shortName = "";
			String fullName = "";
			// Default used when no kind is configured; it passes isKindAllowed.
			String kind = "house";
			String[] pos = null;
			int id = 0;
			if (kindConfig != null) {
				kind = getField(jsonObject, kindConfig.kindField);				
				// Raw kinds without a translation are kept as they are: 2GIS building becomes
				// house, but an unlisted value stays and may fail the filter.
				if (kindConfig.translates.containsKey(kind))
					kind = (String) kindConfig.translates.get(kind);
			}
			if (!isKindAllowed(kind))
				return;
			if (shortNameFields != null && shortNameFields.length > 0)
				shortName = getField(jsonObject, shortNameFields);
			if (fullNameFields != null && fullNameFields.length > 0)
				fullName = getField(jsonObject, fullNameFields);
			// Ids are read only when the object has one and ids are enabled.
			if (jsonObject.has("id") && isIdEnabled())
				id = jsonObject.getInt("id");
			LatLng point = LatLng.ZERO;
			// A single field is split with the delimiter as a regex, so '37.6 55.7' split on ' '
			// gives two parts; with a transform: delimiter the regex replacements run first.
			if (positionConfig.single) {
				String posString = getField(jsonObject, positionConfig.singleField);		
				// "transform:" delimiter: '&'-separated "regex#replacement" pairs, the last entry is the split pattern
				if (positionConfig.delimiter.startsWith("transform:")) {
					String transform = positionConfig.delimiter.replace("transform:", "");
					String[] replaces = transform.split("&");
					for (String rep : replaces) {
						if (rep.contains("#")) {
							String[] reps = rep.split("#");
							// An entry with nothing after '#' splits into one element, because
							// String.split drops trailing empty strings, so its matches are
							// deleted; transform:x#&, removes each x and then splits on a comma.
							String repl = reps.length == 1 ? "" : reps[1];
							posString = posString.replaceAll(reps[0], repl);
						}
					}
					// The last '&' entry serves as the split regex, whether or not it also held a
					// replacement.
					pos = posString.split(replaces[replaces.length - 1]);
				}
				else 
					pos = posString.split(positionConfig.delimiter);
			}					
			else {
				String lat = getField(jsonObject, positionConfig.latField);
				String lon = getField(jsonObject, positionConfig.lonField);
				pos = new String[] { lat, lon };
			}
			// lat_lon reads part 0 as latitude, while lon_lat swaps them, so '37.6 55.7' gives
			// latitude 55.7 and longitude 37.6. Fewer than two parts throws, and the item is
			// skipped.
			if (latLonMode == LatLonMode.lat_lon)
				point = new LatLng(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]));
			else
				point = new LatLng(Double.parseDouble(pos[1]), Double.parseDouble(pos[0]));
			// Results at zero or null coordinates are dropped.
			if (!LatLng.isNullOrZero(point))
				items.add(new AddressItem(id, fullName, shortName, kind, point.latitude, point.longitude, nameMode));
		}
		catch (Exception e) {
			AppLog.logException(e);
		}		
	}
	
	/**
	 * Blank kinds pass; otherwise only locality, street, area, house and place pass, ignoring
	 * case.
	 */
	private boolean isKindAllowed(String kind) {
		return FormatUtils.isBlankString(kind) || kind.equalsIgnoreCase("locality") || kind.equalsIgnoreCase("street") || kind.equalsIgnoreCase("area") || kind.equalsIgnoreCase("house") || kind.equalsIgnoreCase("place");
	}

	@SuppressWarnings("unchecked")
	private boolean parseXml(String response, Vector items) {
		return false;
	}

	/**
	 * Clears the results first, then walks from step 0 on an array or object root. A JSONException
	 * from the path walk returns false after logging and leaves any items added before it; errors
	 * inside a single item do not change the outcome.
	 */
	@SuppressWarnings("unchecked")
	private boolean parseJson(String response, Vector items) {
		items.clear();
		try {
			if (jsonConfig.rootIsArray) 
				parseLevelArray(0, new JSONArray(response), items);
			else
				parseLevelObject(0, new JSONObject(response), items);
			return true;
		} catch (JSONException e) {
			AppLog.logException(e);
			return false;
		}
	}
	
	/**
	 * Counts as one provider here; ChainedProvider reports its list size instead.
	 */
	public int getCount() {
		return 1;
	}

	/**
	 * Selection flags read by getDefaultProvider; customProvider is used only while
	 * useCustomProvider is set and customProvider is non-null.
	 */
	public static boolean useCustomProvider;
	public static SearchProvider customProvider;
	public static boolean use2Gis;
	
	/**
	 * Cached built-in providers, each created on first request by its getter.
	 */
	static SearchProvider emptyProvider;
	static SearchProvider suggestProvider;
	static SearchProvider yandexGeocodeProvider;
	static SearchProvider twoGisAddressProvider;
	static SearchProvider twoGisNameProvider;
	static SearchProvider twoGisProvider;
	
	/**
	 * Inserted into both 2GIS URLs when they are first built.
	 */
	private static String regionId = "0";
	
	/**
	 * Creates the suggest provider on the first call and reuses it afterwards; it returns null
	 * after logging if the config fails to parse.
	 */
	public static SearchProvider getSuggestProvider() {
		try {
			if (suggestProvider == null) {
				// String.format turns %%2C into %2C, and the ll marker puts longitude before
				// latitude.
				suggestProvider = new SearchProvider("{type: 'json', url: 'http://suggest-maps.yandex.ru/suggest-geo?callback=&search_type=all&v=8&kind=street&results=7&part=%s&ll={#lon#}%%2C{#lat#}&spn=0.1,0.1', json: {root: 'array'}, path: [{type: 'array', index: 1}, {type: 'array', is_main_arr: true}], short_name: 'name_short', full_name: 'name', kind:{kind_value_field: 'kind', translates: [['street', 'street'],['district', 'house'],['province', 'house'],['locality', 'house']]}, pos: {type: 'splitted', splitted_field_lat: 'lat', splitted_field_lon: 'lon'}}");
				suggestProvider.setNameMode(NameMode.Name_FullName);
			}
			return suggestProvider;
		} catch (JSONException e) {
			AppLog.logException(e);
		}
		return null;
	}
	
	public static SearchProvider getYandexGeocodeProvider() {
		try {
			if (yandexGeocodeProvider == null) {
				// Each featureMember element's GeoObject is a result; Point/pos holds both
				// coordinates split on a space, read in the default lat_lon order.
				yandexGeocodeProvider = new SearchProvider("{type: 'json', json: {root: 'none'}, url: 'http://geocode-maps.yandex.ru/1.x/?format=json&results=15&geocode=%s&ll={#lat#},{#lon#}&spn=2.0,2.0&rspn=0&sco=latlong&lang={#lang#}{#earp#}', path: [{type: 'node', name: 'response'}, {type: 'node', name: 'GeoObjectCollection'}, {type: 'node', name: 'featureMember'}, {type: 'array', is_main_arr: true}, {type: 'node', name: 'GeoObject'}], short_name: 'name', full_name: 'metaDataProperty/GeocoderMetaData/text', kind: {kind_value_field: 'metaDataProperty/GeocoderMetaData/kind', translates: []}, pos: {type: 'single', single_field: 'Point/pos', single_delimeter: ' '}}");
			}
			return yandexGeocodeProvider;
		} catch (JSONException e) {
			AppLog.logException(e);
		}
		return null;
	}

	/**
	 * Builds the address and name providers before the chain, because DefaultProviders copies
	 * those static fields when it is constructed. It returns the chained provider, whose index 0
	 * is the name provider and index 1 the address provider.
	 */
	public static SearchProvider getTwoGisProvider() {
		try {
			if (twoGisAddressProvider == null) {
				// Position comes from geometry/selection through a transform: delimiter, and
				// coordinates are read longitude first.
				twoGisAddressProvider = new SearchProvider("{\"type\":\"json\", \"lat_lon_mode\": \"lon_lat\", \"url\":\"http://catalog.api.2gis.ru/2.0/geo/search?page_size=20&key=YOUR_2GIS_API_KEY&q=%s&region_id=" + regionId + "&fields=items.geometry.selection\",\"json\":{\"root\":\"item\"},\"path\":[{\"type\":\"node\",\"name\":\"result\"},{\"type\":\"node\",\"name\":\"items\"},{\"type\":\"array\",\"is_main_arr\":true}],\"short_name\":\"name\",\"full_name\":\"full_name\",\"kind\":{\"kind_value_field\":\"type\",\"translates\":[[\"adm_div\", \"street\"],[\"adm_div.city\", \"street\"],[\"adm_div.district\", \"street\"],[\"adm_div.division\", \"street\"],[\"adm_div.living_area\", \"street\"],[\"adm_div.settlement\", \"street\"],[\"road\", \"street\"],[\"street\", \"street\"],[\"adm_div.place\", \"house\"],[\"attraction\", \"house\"],[\"building\", \"house\"],[\"crossroad\", \"house\"],[\"gate\", \"house\"],[\"parking\", \"house\"],[\"poi\", \"house\"]]},\"pos\":{\"type\":\"single\",\"single_field\":\"geometry/selection\",\"single_delimeter\":\"transform:.*\\\\(#&\\\\).*#&,.*#& \"}}");
				twoGisAddressProvider.setNameMode(NameMode.FullName);
			}
			if (twoGisNameProvider == null) {
				// An empty kind object leaves kindConfig null, so every result gets the kind
				// house.
				twoGisNameProvider = new SearchProvider("{\"type\":\"json\", \"lat_lon_mode\": \"lat_lon\", \"url\":\"http://catalog.api.2gis.ru/search?pagesize=20&key=YOUR_2GIS_API_KEY&version=1.3&project=" + regionId + "&output=json&what=%s\",\"json\":{\"root\":\"item\"},\"path\":[{\"type\":\"node\",\"name\":\"result\"},{\"type\":\"array\",\"is_main_arr\":true}],\"short_name\":\"name\",\"full_name\":\"address\",\"kind\":{},\"pos\":{type: 'splitted', splitted_field_lat: 'lat', splitted_field_lon: 'lon'}}");
				twoGisNameProvider.setNameMode(NameMode.Name_FullName);
			}
			if (twoGisProvider == null) 
				twoGisProvider = new ChainedProvider(new DefaultProviders());
			return twoGisProvider;
		}
		catch (JSONException e) {
			AppLog.logException(e);
		}
		return null;
	}
	
	/**
	 * Priority: a set custom provider, then 2GIS when enabled, else the Yandex geocode fallback.
	 */
	public static SearchProvider getDefaultProvider() {
		if (useCustomProvider && customProvider != null)
			return customProvider;
		if (use2Gis)
			return getTwoGisProvider();
		return getFallbackProvider();
	}
	
	/**
	 * Lazily creates one EmptyProvider and reuses it; returns null after logging on failure.
	 */
	public static SearchProvider getEmptyProvider() {
		try {
			if (emptyProvider == null) 
				emptyProvider = new EmptyProvider();
			return emptyProvider;
		}
		catch (JSONException e) {
			AppLog.logException(e);
		}
		return null;
	}

	static SearchProvider getFallbackProvider() {
		return getYandexGeocodeProvider();
	}

	/**
	 * Index ignored here, as in buildUrl.
	 */
	public boolean search(int index, String response, Vector results) {
		return search(response, results);
	}
	
	/**
	 * Decrypts first when encrypted is set. Any exception, including a decryption failure, is
	 * logged and returns false. JSON format goes to parseJson and any other format to parseXml.
	 */
	public boolean search(String response, Vector results) {
		try {
			if (encrypted) 
				response = AesCipher.getInstance().decrypt(response, DriverSettings.keyBytes, DriverSettings.ivBytes);				
			return format == ResponseType.Json ? parseJson(response, results) : parseXml(response, results);
		} catch (Exception e) {
			AppLog.logException(e);
			return false;
		}
	}
	
	/**
	 * Follows all but the last name as nested objects and reads the last as a string, so
	 * ['pos','lat'] reads pos.lat; a missing step throws JSONException.
	 */
	String getField(JSONObject jsonObject, String[] fieldPath) throws JSONException {
		JSONObject current = jsonObject;
		for (int i = 0; i < fieldPath.length - 1; i++) 
			current = current.getJSONObject(fieldPath[i]);
		return current.getString(fieldPath[fieldPath.length - 1]);
	}

	
}

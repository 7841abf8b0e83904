/*
 * Holds one user profile as an ORMLite-mapped database row and converts it to and from an org.json
 * JSONObject. Every stored column is a private field with a plain getter and setter. The static
 * key strings are shared by fromJson and toJson, so one constant fixes the JSON property name in
 * both directions. fromJson starts from a fresh default Profile and copies only the keys present,
 * while toJson writes every field. On the way, times pass through the Utils second conversions,
 * the isMan and isMetric flags become "1"/"0" strings, and the verified flag moves between
 * "true"/"false" internally and "1"/"0" in JSON.
 */
package com.garrerio.bluetooth.le.orm.entity;

import com.garrerio.bluetooth.le.common.Utils;
import com.j256.ormlite.field.DatabaseField;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile
{
	/**
	 * Each key names one JSON property used by both fromJson and toJson; these are non-final
	 * package-level statics, read at every call.
	 */
	static String PROFILEPK_KEY = "profilePK";
	static String PROFILEID_KEY = "profileID";
	static String VERSION_KEY = "version";
	static String CREATEDTIME_KEY = "createdTime";
	static String UPDATEDTIME_KEY = "updatedTime";
	static String ISDEFAULT_KEY = "isDefault";
	static String SETTING_KEY = "settings";
	static String TOKENKEY_KEY = "tokenKey";
	static String EMAIL_KEY = "loginEmail";
	/**
	 * This key carries the loginMD5Password field; no field is named loginPassword.
	 */
	static String PASSWORD_KEY = "loginPassword";
	static String DEVICEID_KEY = "deviceId";
	static String AGE_KEY = "age";

	/**
	 * This group has no _KEY suffix but is used exactly like the constants above.
	 */
	static String ISMAN = "isMan";
	static String LASTNAME = "lastname";
	static String FIRSTNAME = "firstname";
	static String WEIGHT = "weight";
	static String HEIGHT = "height";
	static String BUILDVERSION = "buildVersion";
	static String OSVERSION = "osVersion";
	static String LOCALE = "locale";
	static String LANGUAGE = "language";
	static String ISMETRIC = "isMetric";

	static String TWITTERACCOUNT = "twitterAccount";
	static String FACEBOOKACCOUNT = "facebookAccount";
	static String FACEBOOKTOKENKEY = "facebookTokenKey";
	static String FACEBOOKMEID = "facebookMeID";
	static String FACEBOOKMENAME = "facebookMeName";
	static String FACEBOOKMEFIRSTNAME = "facebookMeFirstName";
	static String FACEBOOKMELASTNAME = "facebookMeLastName";
	static String FACEBOOKMEUSERNAME = "facebookMeUserName";
	static String FACEBOOKMEBIRTHDAY = "facebookMeBirthday";
	static String FACEBOOKMELOCATIONID = "facebookMeLocationId";
	static String FACEBOOKMELOCATIONNAME = "facebookMeLocationName";
	static String FACEBOOKMEGENDER = "facebookMeGender";
	static String FACEBOOKMETIMEZONE = "facebookMeTimeZone";
	static String FACEBOOKMEVERIFIED = "facebookMeVerified";
	static String FACEBOOKMELASTUPDATED = "facebookMeLastUpdated";

	static String DEVICEMODEL = "deviceModel";

	/**
	 * ORMLite fills profilePK in when the row is created; 0 is what a new object holds until then.
	 */
	@DatabaseField(generatedId = true)
	private int profilePK = 0;
	/**
	 * profileID is a separate column from the generated key; fromJson and toJson carry both.
	 */
	@DatabaseField
	private int profileID = 0;
	@DatabaseField
	private int version;
	/**
	 * The raw long is stored here; the InSec accessors convert it through Utils, and JSON only
	 * ever sees the converted value.
	 */
	@DatabaseField
	private long createdTime = 0;
	@DatabaseField
	private long updatedTime = 0;
	@DatabaseField
	private boolean isDefault;
	/**
	 * setting, tokenKey, loginEmail and loginMD5Password have no initializer and start null,
	 * unlike the string fields further down, which start as empty strings.
	 */
	@DatabaseField
	private String setting;
	@DatabaseField
	private String tokenKey;
	@DatabaseField
	private String loginEmail;
	@DatabaseField
	private String loginMD5Password;
	@DatabaseField
	private int deviceId;
	@DatabaseField
	private int age;


	/**
	 * These initial values are what fromJson leaves in place when the matching key is absent.
	 */
	@DatabaseField
	private boolean isMan = false;
	@DatabaseField
	private String lastName = "";
	@DatabaseField
	private String firstName = "";
	@DatabaseField
	private double weight = 0;
	@DatabaseField
	private double height = 0;
	@DatabaseField
	private int buildVersion = 0;
	@DatabaseField
	private String osVersion = "";
	@DatabaseField
	private String locale = "";
	@DatabaseField
	private String language = "";
	@DatabaseField
	private boolean isMetric = false;

	@DatabaseField
	private String twitterAccount = "";
	@DatabaseField
	private String facebookAccount = "";
	@DatabaseField
	private String facebookTokenKey = "";
	@DatabaseField
	private String facebookMeID = "";
	@DatabaseField
	private String facebookMeName = "";
	@DatabaseField
	private String facebookMeFirstName = "";
	@DatabaseField
	private String facebookMeLastName = "";
	@DatabaseField
	private String facebookMeUserName = "";
	@DatabaseField
	private String facebookMeBirthday = "";
	@DatabaseField
	private String facebookMeLocationId = "";
	@DatabaseField
	private String facebookMeLocationName = "";
	@DatabaseField
	private String facebookMeGender = "";
	@DatabaseField
	private String facebookMeTimeZone = "";
	/**
	 * Kept as the text "true" or "false" rather than a boolean; in JSON the same value travels as
	 * "1" or "0".
	 */
	@DatabaseField
	private String facebookMeVerified = "";
	@DatabaseField
	private String facebookMeLastUpdated = "";

	@DatabaseField
	private String deviceModel = "";

	public boolean isMan()
	{
		return isMan;
	}

	public void setMan(boolean man)
	{
		isMan = man;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public double getWeight()
	{
		return weight;
	}

	public void setWeight(double weight)
	{
		this.weight = weight;
	}


	public double getHeight()
	{
		return height;
	}

	public void setHeight(double height)
	{
		this.height = height;
	}

	// 30.48 (as float) centimetres per foot
	public double getHeightImperial()
	{
		// Divides by the float literal widened to double (about 30.4799995), so 182.88 gives a
		// value very close to, but not exactly, 6.0.
		return getHeight() / 30.48f;
	}

	public void setHeightImperial(double height)
	{
		// Multiplies by the same widened float, so getHeightImperial after setHeightImperial
		// returns the input up to rounding.
		setHeight(30.48f * height);
	}

	public boolean isMetric()
	{
		return isMetric;
	}

	public void setMetric(boolean metric)
	{
		isMetric = metric;
	}

	public int getBuildVersion()
	{
		return buildVersion;
	}

	public void setBuildVersion(int buildVersion)
	{
		this.buildVersion = buildVersion;
	}

	public String getOsVersion()
	{
		return osVersion;
	}

	public void setOsVersion(String osVersion)
	{
		this.osVersion = osVersion;
	}

	public String getTwitterAccount()
	{
		return twitterAccount;
	}

	public void setTwitterAccount(String twitterAccount)
	{
		this.twitterAccount = twitterAccount;
	}

	public String getFacebookTokenKey()
	{
		return facebookTokenKey;
	}

	public void setFacebookTokenKey(String facebookTokenKey)
	{
		this.facebookTokenKey = facebookTokenKey;
	}

	public String getFacebookMeID()
	{
		return facebookMeID;
	}

	public void setFacebookMeID(String facebookMeID)
	{
		this.facebookMeID = facebookMeID;
	}

	public String getFacebookMeName()
	{
		return facebookMeName;
	}

	public void setFacebookMeName(String facebookMeName)
	{
		this.facebookMeName = facebookMeName;
	}

	public String getFacebookMeFirstName()
	{
		return facebookMeFirstName;
	}

	public void setFacebookMeFirstName(String facebookMeFirstName)
	{
		this.facebookMeFirstName = facebookMeFirstName;
	}

	public String getFacebookMeLastName()
	{
		return facebookMeLastName;
	}

	public void setFacebookMeLastName(String facebookMeLastName)
	{
		this.facebookMeLastName = facebookMeLastName;
	}

	public String getFacebookMeUserName()
	{
		return facebookMeUserName;
	}

	public void setFacebookMeUserName(String facebookMeUserName)
	{
		this.facebookMeUserName = facebookMeUserName;
	}

	public String getFacebookMeBirthday()
	{
		return facebookMeBirthday;
	}

	public void setFacebookMeBirthday(String facebookMeBirthday)
	{
		this.facebookMeBirthday = facebookMeBirthday;
	}

	public String getFacebookMeLocationId()
	{
		return facebookMeLocationId;
	}

	public void setFacebookMeLocationId(String facebookMeLocationId)
	{
		this.facebookMeLocationId = facebookMeLocationId;
	}

	public String getFacebookMeLocationName()
	{
		return facebookMeLocationName;
	}

	public void setFacebookMeLocationName(String facebookMeLocationName)
	{
		this.facebookMeLocationName = facebookMeLocationName;
	}

	public String getFacebookMeGender()
	{
		return facebookMeGender;
	}

	public void setFacebookMeGender(String facebookMeGender)
	{
		this.facebookMeGender = facebookMeGender;
	}

	public String getFacebookMeTimeZone()
	{
		return facebookMeTimeZone;
	}

	public void setFacebookMeTimeZone(String facebookMeTimeZone)
	{
		this.facebookMeTimeZone = facebookMeTimeZone;
	}

	public String getFacebookMeVerified()
	{
		return facebookMeVerified;
	}

	public void setFacebookMeVerified(String facebookMeVerified)
	{
		this.facebookMeVerified = facebookMeVerified;
	}

	public String getFacebookMeLastUpdated()
	{
		return facebookMeLastUpdated;
	}

	public void setFacebookMeLastUpdated(String facebookMeLastUpdated)
	{
		this.facebookMeLastUpdated = facebookMeLastUpdated;
	}

	public String getLocale()
	{
		return locale;
	}

	public void setLocale(String locale)
	{
		this.locale = locale;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public String getFacebookAccount()
	{
		return facebookAccount;
	}

	public void setFacebookAccount(String facebookAccount)
	{
		this.facebookAccount = facebookAccount;
	}

	public Profile()
	{
	}

	public int getProfileID()
	{
		return profileID;
	}

	public void setProfileID(int profileID)
	{
		this.profileID = profileID;
	}

	public int getProfilePK()
	{
		return profilePK;
	}

	public void setProfilePK(int profilePK)
	{
		this.profilePK = profilePK;
	}

	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	public long getCreatedTime()
	{
		return createdTime;
	}

	public void setCreatedTime(long createdTime)
	{
		this.createdTime = createdTime;
	}

	public double getCreatedTimeInSec()
	{
		// The result is whatever Utils.fromMiliSecToSec returns for the stored long; toJson then
		// truncates it to a long.
		return Utils.fromMiliSecToSec(getCreatedTime());
	}

	public void setCreatedTimeInSec(double createdTime)
	{
		// fromJson feeds this the JSON number read as a double, and the stored long is whatever
		// Utils.fromSecToMiliSec gives back.
		setCreatedTime(Utils.fromSecToMiliSec(createdTime));
	}

	public long getUpdatedTime()
	{
		return updatedTime;
	}

	public void setUpdatedTime(long updatedTime)
	{
		this.updatedTime = updatedTime;
	}

	public double getUpdatedTimeInSec()
	{
		return Utils.fromMiliSecToSec(getUpdatedTime());
	}

	public void setUpdatedTimeInSec(double updatedTime)
	{
		setUpdatedTime(Utils.fromSecToMiliSec(updatedTime));
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	public void setDefault(boolean aDefault)
	{
		isDefault = aDefault;
	}

	public String getSetting()
	{
		return setting;
	}

	public void setSetting(String setting)
	{
		this.setting = setting;
	}

	public String getTokenKey()
	{
		return tokenKey;
	}

	public void setTokenKey(String tokenKey)
	{
		this.tokenKey = tokenKey;
	}

	public String getEmail()
	{
		return loginEmail;
	}

	public void setEmail(String email)
	{
		loginEmail = email;
	}

	public String getMD5Password()
	{
		return loginMD5Password;
	}

	public void setMD5Password(String password)
	{
		// Stores the string as given; no hashing or checking happens in this class.
		loginMD5Password = password;
	}

	public int getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(int deviceId)
	{
		this.deviceId = deviceId;
	}

	public int getAge()
	{
		return age;
	}

	public void setAge(int age)
	{
		this.age = age;
	}

	public String getDeviceModel()
	{
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel)
	{
		this.deviceModel = deviceModel;
	}

	/**
	 * Builds a new Profile, so any key missing from the JSON leaves that field's default (0,
	 * false, "" or null). A present key whose value the org.json getter cannot convert makes it
	 * throw JSONException, and no partly filled Profile is returned.
	 */
	public static Profile fromJson(JSONObject jsonObject) throws JSONException
	{
		Profile p = new Profile();
		if (jsonObject.has(CREATEDTIME_KEY))
		{
			// Read as a double so that a fractional seconds value reaches the conversion intact.
			p.setCreatedTimeInSec(jsonObject.getDouble(CREATEDTIME_KEY));
		}
		if (jsonObject.has(ISDEFAULT_KEY))
		{
			p.setDefault(jsonObject.getBoolean(ISDEFAULT_KEY));
		}
		if (jsonObject.has(PROFILEID_KEY))
		{
			p.setProfileID(jsonObject.getInt(PROFILEID_KEY));
		}
		if (jsonObject.has(PROFILEPK_KEY))
		{
			// Copying profilePK lets a parsed profile carry the database key it was serialized
			// with.
			p.setProfilePK(jsonObject.getInt(PROFILEPK_KEY));
		}
		if (jsonObject.has(SETTING_KEY))
		{
			p.setSetting(jsonObject.getString(SETTING_KEY));
		}
		if (jsonObject.has(TOKENKEY_KEY))
		{
			p.setTokenKey(jsonObject.getString(TOKENKEY_KEY));
		}
		if (jsonObject.has(UPDATEDTIME_KEY))
		{
			p.setUpdatedTimeInSec(jsonObject.getDouble(UPDATEDTIME_KEY));
		}
		if (jsonObject.has(VERSION_KEY))
		{
			p.setVersion(jsonObject.getInt(VERSION_KEY));
		}
		if (jsonObject.has(EMAIL_KEY))
		{
			p.setEmail(jsonObject.getString(EMAIL_KEY));
		}
		if (jsonObject.has(PASSWORD_KEY))
		{
			p.setMD5Password(jsonObject.getString(PASSWORD_KEY));
		}
		if (jsonObject.has(DEVICEID_KEY))
		{
			p.setDeviceId(jsonObject.getInt(DEVICEID_KEY));
		}
		if (jsonObject.has(AGE_KEY))
		{
			p.setAge(jsonObject.getInt(AGE_KEY));
		}

		if (jsonObject.has(LASTNAME))
		{
			p.setLastName(jsonObject.getString(LASTNAME));
		}
		if (jsonObject.has(FIRSTNAME))
		{
			p.setFirstName(jsonObject.getString(FIRSTNAME));
		}
		if (jsonObject.has(WEIGHT))
		{
			p.setWeight(jsonObject.getDouble(WEIGHT));
		}
		if (jsonObject.has(HEIGHT))
		{
			p.setHeight(jsonObject.getDouble(HEIGHT));
		}
		if (jsonObject.has(ISMAN))
		{
			// Flags arrive as strings, and only exactly "1" gives true; "0", "true" or "" all give
			// false.
			p.setMan(jsonObject.getString(ISMAN).equals("1"));
		}
		if (jsonObject.has(ISMETRIC))
		{
			p.setMetric(jsonObject.getString(ISMETRIC).equals("1"));
		}
		if (jsonObject.has(TWITTERACCOUNT))
		{
			p.setTwitterAccount(jsonObject.getString(TWITTERACCOUNT));
		}

		if (jsonObject.has(FACEBOOKACCOUNT))
		{
			p.setFacebookAccount(jsonObject.getString(FACEBOOKACCOUNT));
		}
		if (jsonObject.has(FACEBOOKMEBIRTHDAY))
		{
			p.setFacebookMeBirthday(jsonObject.getString(FACEBOOKMEBIRTHDAY));
		}
		if (jsonObject.has(FACEBOOKMEFIRSTNAME))
		{
			p.setFacebookMeFirstName(jsonObject.getString(FACEBOOKMEFIRSTNAME));
		}
		if (jsonObject.has(FACEBOOKMEGENDER))
		{
			p.setFacebookMeGender(jsonObject.getString(FACEBOOKMEGENDER));
		}
		if (jsonObject.has(FACEBOOKMEID))
		{
			p.setFacebookMeID(jsonObject.getString(FACEBOOKMEID));
		}
		if (jsonObject.has(FACEBOOKMEGENDER))
		{
			p.setFacebookMeGender(jsonObject.getString(FACEBOOKMEGENDER));
		}
		if (jsonObject.has(FACEBOOKMEID))
		{
			p.setFacebookMeID(jsonObject.getString(FACEBOOKMEID));
		}
		if (jsonObject.has(FACEBOOKMELASTNAME))
		{
			p.setFacebookMeLastName(jsonObject.getString(FACEBOOKMELASTNAME));
		}
		if (jsonObject.has(FACEBOOKMELASTUPDATED))
		{
			p.setFacebookMeLastUpdated(jsonObject.getString(FACEBOOKMELASTUPDATED));
		}
		if (jsonObject.has(FACEBOOKMELOCATIONID))
		{
			p.setFacebookMeLocationId(jsonObject.getString(FACEBOOKMELOCATIONID));
		}
		if (jsonObject.has(FACEBOOKMELOCATIONNAME))
		{
			p.setFacebookMeLocationName(jsonObject.getString(FACEBOOKMELOCATIONNAME));
		}
		if (jsonObject.has(FACEBOOKMENAME))
		{
			p.setFacebookMeName(jsonObject.getString(FACEBOOKMENAME));
		}
		if (jsonObject.has(FACEBOOKMETIMEZONE))
		{
			p.setFacebookMeTimeZone(jsonObject.getString(FACEBOOKMETIMEZONE));
		}
		if (jsonObject.has(FACEBOOKMEUSERNAME))
		{
			p.setFacebookMeUserName(jsonObject.getString(FACEBOOKMEUSERNAME));
		}
		if (jsonObject.has(FACEBOOKMEVERIFIED))
		{
			// Maps "1" to "true" and anything else to "false", the inverse of the encoding in
			// toJson.
			p.setFacebookMeVerified(jsonObject.getString(FACEBOOKMEVERIFIED).equals("1") ? "true" : "false");
		}
		if (jsonObject.has(FACEBOOKTOKENKEY))
		{
			p.setFacebookTokenKey(jsonObject.getString(FACEBOOKTOKENKEY));
		}
		// A value with the text "null" is skipped, leaving buildVersion at 0. "42" becomes 42, but
		// other non-numeric text makes Integer.valueOf throw NumberFormatException, which is
		// unchecked and not covered by the JSONException clause.
		if (jsonObject.has(BUILDVERSION) && !jsonObject.getString(BUILDVERSION).equals("null"))
		{
			p.setBuildVersion(Integer.valueOf(jsonObject.getString(BUILDVERSION)));
		}
		if (jsonObject.has(OSVERSION))
		{
			p.setOsVersion(jsonObject.getString(OSVERSION));
		}
		if (jsonObject.has(DEVICEMODEL))
		{
			p.setDeviceModel(jsonObject.getString(DEVICEMODEL));
		}

		if (jsonObject.has(LANGUAGE))
		{
			p.setLanguage(jsonObject.getString(LANGUAGE));
		}
		if (jsonObject.has(LOCALE))
		{
			p.setLocale(jsonObject.getString(LOCALE));
		}

		return p;
	}

	public JSONObject toJson() throws JSONException
	{
		// Writes every key on every call. put with a null value leaves that key out, so a profile
		// whose setting, tokenKey, email or password was never set yields JSON without them, and
		// fromJson then leaves those fields null.
		JSONObject jsonObject = new JSONObject();

		// The long cast drops any fraction of the converted seconds, e.g. 12.9 becomes 12, so a
		// JSON round trip keeps only whole seconds.
		jsonObject.put(CREATEDTIME_KEY, (long) getCreatedTimeInSec());
		jsonObject.put(ISDEFAULT_KEY, isDefault());
		jsonObject.put(PROFILEID_KEY, getProfileID());
		jsonObject.put(PROFILEPK_KEY, getProfilePK());
		jsonObject.put(SETTING_KEY, getSetting());
		jsonObject.put(TOKENKEY_KEY, getTokenKey());
		jsonObject.put(UPDATEDTIME_KEY, (long) getUpdatedTimeInSec());
		jsonObject.put(VERSION_KEY, getVersion());
		jsonObject.put(EMAIL_KEY, getEmail());
		jsonObject.put(PASSWORD_KEY, getMD5Password());
		jsonObject.put(DEVICEID_KEY, getDeviceId());
		jsonObject.put(AGE_KEY, getAge());

		jsonObject.put(LASTNAME, getLastName());
		jsonObject.put(FIRSTNAME, getFirstName());
		// put with a double throws JSONException when weight or height is NaN or infinite.
		jsonObject.put(WEIGHT, getWeight());
		jsonObject.put(HEIGHT, getHeight());
		// Written as "1"/"0" strings to match the equals("1") test in fromJson.
		jsonObject.put(ISMAN, isMan() ? "1" : "0");
		jsonObject.put(ISMETRIC, isMetric() ? "1" : "0");
		jsonObject.put(TWITTERACCOUNT, getTwitterAccount());
		jsonObject.put(FACEBOOKACCOUNT, getFacebookAccount());

		jsonObject.put(FACEBOOKMEBIRTHDAY, getFacebookMeBirthday());
		jsonObject.put(FACEBOOKMEFIRSTNAME, getFacebookMeFirstName());
		jsonObject.put(FACEBOOKMEGENDER, getFacebookMeGender());
		jsonObject.put(FACEBOOKMEID, getFacebookMeID());
		jsonObject.put(FACEBOOKMELASTNAME, getFacebookMeLastName());
		jsonObject.put(FACEBOOKMELASTUPDATED, getFacebookMeLastUpdated());
		jsonObject.put(FACEBOOKMELOCATIONID, getFacebookMeLocationId());
		jsonObject.put(FACEBOOKMELOCATIONNAME, getFacebookMeLocationName());
		jsonObject.put(FACEBOOKMENAME, getFacebookMeName());
		jsonObject.put(FACEBOOKMETIMEZONE, getFacebookMeTimeZone());
		jsonObject.put(FACEBOOKMEUSERNAME, getFacebookMeUserName());
		// Calls equals on the field, so it must be non-null here; the default "" and anything
		// other than "true" encode as "0".
		jsonObject.put(FACEBOOKMEVERIFIED, getFacebookMeVerified().equals("true") ? "1" : "0");
		jsonObject.put(FACEBOOKTOKENKEY, getFacebookTokenKey());
		// Written as a JSON number; fromJson reads it back through getString and Integer.valueOf.
		jsonObject.put(BUILDVERSION, getBuildVersion());
		jsonObject.put(OSVERSION, getOsVersion());
		jsonObject.put(DEVICEMODEL, getDeviceModel());
		jsonObject.put(LANGUAGE, getLanguage());
		jsonObject.put(LOCALE, getLocale());

		return jsonObject;
	}
}

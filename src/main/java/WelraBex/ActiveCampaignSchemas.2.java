package WelraBex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ActiveCampaignSchemas
{
	/**
	 * Settings per driver, keyed by upper-cased driver name. Lookups upper-case the name first, so
	 * an entry stored under any other case can never be found.
	 */
	private static Hashtable<String, Hashtable<String, String>> aoSettings = new Hashtable<String, Hashtable<String, String>>();
	/**
	 * Table and view definitions per driver, stored under the same upper-cased key as aoSettings.
	 */
	private static Hashtable<String, List<String[]>> aoPairs = new Hashtable<String, List<String[]>>();
	/**
	 * forDriver replaces this with the registry's table when the driver is found, so an
	 * unregistered driver keeps this empty table.
	 */
	private Hashtable<String, String> moSettings = new Hashtable<String, String>();

	/**
	 * Likewise stays empty for an unregistered driver, so getTables returns an empty list rather
	 * than null in that case.
	 */
	private List<String[]> moPairs = new ArrayList<String[]>();

	/**
	 * Private, so instances come only from forDriver.
	 */
	private ActiveCampaignSchemas()
	{
	}

	/**
	 * Looks up a setting by its name, ignoring case.
	 *
	 * @param _sName name of the setting
	 * @return the value of the setting, or null if it is not set or the name is empty
	 */
	public String getSetting(String _sName)
	{
		String sValue = null;
		// Hashtable rejects null keys, so a null or empty name returns null without a lookup.
		if (_sName != null &&
				_sName.length() > 0)
		{
			// Setting keys must be stored in upper case for this lookup to match.
			_sName = _sName.toUpperCase();

			if (moSettings.containsKey(_sName)) sValue = moSettings.get(_sName);
		}
		return sValue;
	}

	/**
	 * Returns the table and view definitions.
	 *
	 * @return list of table and view definitions
	 */
	public List<String[]> getTables()
	{
		// This is the registry's own list, not a copy. Adding or removing entries changes what
		// every later forDriver call for the same driver sees.
		return moPairs;
	}

	/**
	 * Checks whether a setting has a value.
	 *
	 * @param _sName name of the setting
	 * @see #getSetting
	 */
	public boolean hasSetting(String _sName)
	{
		return getSetting(_sName) != null;
	}

	/**
	 * Get the names of all settings.
	 *
	 * @return list of setting names
	 */
	public String[] getSettingNames()
	{
		// Hashtable enumerates keys in no defined order, so the order of the returned names
		// carries no meaning.
		Enumeration e = moSettings.keys();
		String[] names = new String[moSettings.size()];
		int i = 0;
		while (e.hasMoreElements())
		{
			names[i++] = (String)e.nextElement();
		}
		return names;
	}

	/**
	 * Returns the schemas registered for ActiveCampaign.
	 *
	 * @return an ActiveCampaignSchemas object
	 * @throws DriverException
	 */
	public static ActiveCampaignSchemas getActiveCampaign() throws DriverException
	{
		// forDriver upper-cases this to ACTIVECAMPAIGN, the key registerTables stores the
		// definitions under.
		return forDriver("ActiveCampaign");
	}

	/**
	 * Checks whether settings are registered for a driver, ignoring case.
	 *
	 * @param _sDriverName name of the driver
	 * @return true if settings are registered for the driver
	 */
	public static boolean isRegistered(String _sDriverName)
	{
		// A null name throws NullPointerException here, since unlike getSetting there is no guard.
		_sDriverName = _sDriverName.toUpperCase();
		return aoSettings.containsKey(_sDriverName);
	}

	/**
	 * Returns the schemas of a driver, ignoring case. If no settings are registered for
	 * the driver, an empty object is returned.
	 *
	 * @param _sDriverName name of the driver
	 * @return an ActiveCampaignSchemas object
	 * @throws DriverException
	 */
	public static ActiveCampaignSchemas forDriver(String _sDriverName) throws DriverException
	{
		// The same null rule as isRegistered applies. Upper-casing maps any spelling of the driver
		// name to one key.
		_sDriverName = _sDriverName.toUpperCase();
		ActiveCampaignSchemas oDevSchemas = new ActiveCampaignSchemas();
		// Only a driver with settings gets its definitions; definitions stored in aoPairs without
		// matching settings are not returned.
		if (aoSettings.containsKey(_sDriverName))
		{
			// The registered table and list are shared by reference, not copied.
			oDevSchemas.moSettings = aoSettings.get(_sDriverName);
			// This is null if the driver has settings but no entry in aoPairs.
			oDevSchemas.moPairs = aoPairs.get(_sDriverName);
		}
		return oDevSchemas;
	}

	/**
	 * Registers the tables and views of the ActiveCampaign driver.
	 */
	private static void registerTables()
	{
		ArrayList<String[]> oTblPairs = new ArrayList<String[]>();
		// The list is stored before it is filled. Because the map holds the same reference, the
		// entries added next are visible through it. The key is upper-cased to match forDriver.
		aoPairs.put("ActiveCampaign".toUpperCase(), oTblPairs);
		defineTables(oTblPairs);
	}

	/**
	 * An entry for a particular table or view.
	 * The first element is TABLE or VIEW; the rest are key/value pairs.
	 * title : name of the table or view.
	 * desc : description.
	 * other:get : urls for the get method.
	 * other:resourceName : resource name.
	 * other:mainresourcename : main resource name in case of child resource.
	 * other:relativexpath : document type xpath to read response.
	 * other:singlerelativexpath : document type xpath to single response data.
	 * other:iscontactchildresouce : true if its a contact resource.
	 * other:isinternal : true for internal resources.
	 * other:isDeletable : true if delete method is available.
	 * other:isInsertable : true if insert method is available.
	 * other:isUpdateable : true if update method is available.
	 *
	 * @param _oTblPairs list which needs to be added with details
	 */
	private static void defineTables(List<String[]> _oTblPairs)
	{
		// Each array holds a kind, TABLE or VIEW, followed by key/value pairs, so its length is
		// odd: this one is 1 + 9 pairs = 19 elements. Keys appear in a different order from entry
		// to entry, so read them by name, not by position. Flags are the strings "true" or
		// "false".
		_oTblPairs.add(new String[] { "TABLE", "title", "AccountContacts", "desc", "Create, modify, delete and query the available account-contact associations in ActiveCampaign.", "other:resourceName", "accountContacts", "other:get", "accountContacts,accountContacts/{id}", "other:relativexpath", "/json/accountContacts", "other:singlerelativexpath", "/json/accountContact", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		// other:get holds comma-separated paths, with placeholders in braces.
		_oTblPairs.add(new String[] { "TABLE", "title", "AccountCustomFieldData", "desc", "Create, modify, delete and query the available deal custom field data in ActiveCampaign.", "other:get", "accountCustomFieldData,accountCustomFieldData/{id}", "other:resourceName", "accountCustomFieldData", "other:mainresourcename", "accounts", "other:relativexpath", "/json/accountCustomFieldData", "other:singlerelativexpath", "/json/accountCustomFieldDatum", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		// Accounts, Contacts and Deals carry other:isinternal and have no other:get entry.
		_oTblPairs.add(new String[] { "TABLE", "title", "Accounts", "desc", "View many or all accounts by including their ID's or various filters.", "other:isinternal", "true", "other:resourceName", "accounts", "other:relativexpath", "/json/accounts", "other:singlerelativexpath", "/json/account", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		_oTblPairs.add(new String[] { "VIEW", "title", "Addresses", "desc", "Query the available addresses information in your ActiveCampaign account. In ActiveCampaign, every campaign sent via ActiveCampaign is required to have a physical mailing address associated with it.", "other:relativexpath", "/json/addresses", "other:singlerelativexpath", "/json/address", "other:get", "addresses,addresses/{id}", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		_oTblPairs.add(new String[] { "VIEW", "title", "Automations", "desc", "Query the available automations in your ActiveCampaign account. In ActiveCampaign, automations allow you to automate marketing communications to your contacts, as well as business processes like deals moving between stages, tags being added/removed from contacts, notes being added/removed to deals/contacts, etc.", "other:get", "automations, automations/{id}", "other:resourceName", "automations", "other:relativexpath", "/json/automations", "other:singlerelativexpath", "/json/automation", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		_oTblPairs.add(new String[] { "VIEW", "title", "Campaigns", "desc", "Query the campaigns information in ActiveCampaign.", "other:get", "campaigns,campaigns/{id}", "other:relativexpath", "/json/campaigns", "other:singlerelativexpath", "/json/campaign", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// Contact child resources add a third path under contacts/{contactid}, which matches the
		// ContactId column named in the description.
		_oTblPairs.add(new String[] { "VIEW", "title", "ContactAutomations", "desc", "Query the available contact automations by specifying a value for the ContactId column.", "other:iscontactchildresouce", "true", "other:get", "contactAutomations,contactAutomations/{id},contacts/{contactid}/contactAutomations", "other:relativexpath", "/json/contactAutomations", "other:singlerelativexpath", "/json/contactAutomation", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		_oTblPairs.add(new String[] { "TABLE", "title", "ContactCustomFieldData", "desc", "Create, modify, delete and query the available contact custom field data in ActiveCampaign.", "other:get", "fieldValues,fieldValues/{id},contacts/{contactid}/fieldValues", "other:resourceName", "fieldValues", "other:mainresourcename", "contacts", "other:relativexpath", "/json/fieldValues", "other:singlerelativexpath", "/json/fieldValue", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		_oTblPairs.add(new String[] { "VIEW", "title", "ContactLists", "desc", "Retrieve ContactList for each contact Group or for the specific Contact group.", "other:iscontactchildresouce", "true", "other:get", "contactLists,contactLists/{id},contacts/{contactid}/contactLists", "other:relativexpath", "/json/contactLists", "other:singlerelativexpath", "/json/contactList", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		_oTblPairs.add(new String[] { "TABLE", "title", "Contacts", "desc", "View many or all contacts by including their ID's or various filters.", "other:isinternal", "true", "other:resourceName", "contacts", "other:relativexpath", "/json/contacts", "other:singlerelativexpath", "/json/contact", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		_oTblPairs.add(new String[] { "VIEW", "title", "ContactTags", "desc", "Retrieve tags added for each contact or for the specific Contact Id", "other:iscontactchildresouce", "true", "other:get", "contactTags,contactTags/{id},contacts/{contactid}/contactTags", "other:relativexpath", "/json/contactTags", "other:singlerelativexpath", "/json/contactTag", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// DealActivities has a single path and no other:singlerelativexpath, so readers must allow
		// that key to be missing.
		_oTblPairs.add(new String[] { "VIEW", "title", "DealActivities", "desc", "Retrieve Deal Activities for each Deal or for the specific Deal Id.", "other:get", "dealActivities", "other:relativexpath", "/json/dealActivities", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		_oTblPairs.add(new String[] { "TABLE", "title", "DealCustomFieldData", "desc", "Create, modify, delete and query the available deal custom field data in ActiveCampaign.", "other:resourceName", "dealCustomFieldData", "other:get", "dealCustomFieldData,dealCustomFieldData/{id}", "other:mainresourcename", "deals", "other:relativexpath", "/json/dealCustomFieldData", "other:singlerelativexpath", "/json/dealCustomFieldDatum", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		_oTblPairs.add(new String[] { "TABLE", "title", "DealGroups", "desc", "Create, modify, delete and query the available pipelines/dealgroups in ActiveCampaign.", "other:get", "dealGroups,dealGroups/{id}", "other:resourceName", "dealGroups", "other:relativexpath", "/json/dealGroups", "other:singlerelativexpath", "/json/dealGroup", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		_oTblPairs.add(new String[] { "TABLE", "title", "Deals", "desc", "Create, modify, delete and query the available deals in ActiveCampaign. You can also modify and create deal custom fields directly from this table.", "other:isinternal", "true", "other:resourceName", "deals", "other:relativexpath", "/json/deals", "other:singlerelativexpath", "/json/deal", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		_oTblPairs.add(new String[] { "TABLE", "title", "DealStages", "desc", "Create, modify, delete and query the available stages in ActiveCampaign.", "other:get", "dealStages,dealStages/{id}", "other:resourceName", "dealStages", "other:relativexpath", "/json/dealStages", "other:singlerelativexpath", "/json/dealStage", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		_oTblPairs.add(new String[] { "VIEW", "title", "Lists", "desc", "Query the available lists information in your ActiveCampaign account. A list is a group of contacts that campaigns can be sent to. Driver also supports dinamically retrieving list of contacts as VIEWS. Querying these dynamic lists/group of contacts will return information about the members in that specific list.", "other:resourceName", "lists", "other:get", "lists,lists/{id}", "other:relativexpath", "/json/lists", "other:singlerelativexpath", "/json/list", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		_oTblPairs.add(new String[] { "VIEW", "title", "Scores", "desc", "Query all scores information in your ActiveCampaign account. Scores are used to evaluate and prioritize the quality of leads.", "other:get", "scores,scores/{id}", "other:resourceName", "scores", "other:relativexpath", "/json/scores", "other:singlerelativexpath", "/json/score", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		_oTblPairs.add(new String[] { "VIEW", "title", "Tags", "desc", "View many or all tags by including their ID's or various filters.", "other:get", "tags,tags/{id}", "other:resourceName", "tags", "other:relativexpath", "/json/tags", "other:singlerelativexpath", "/json/tag", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		_oTblPairs.add(new String[] { "TABLE", "title", "Tasks", "desc", "Create, modify, delete and query tasks. In ActiveCampaign, tasks are a way to keep track of what a user needs to do related to a contact or a deal.", "other:get", "dealTasks,dealTasks/{id}", "other:resourceName", "dealTasks", "other:relativexpath", "/json/dealTasks", "other:singlerelativexpath", "/json/dealTask", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		_oTblPairs.add(new String[] { "VIEW", "title", "TrackingLogs", "desc", "Retrieve trackingLogs for the specific contact or all contacts", "other:iscontactchildresouce", "true", "other:get", "trackingLogs,trackingLogs/{id},contacts/{contactid}/trackingLogs", "other:resourceName", "trackingLogs", "other:relativexpath", "/json/trackingLogs", "other:singlerelativexpath", "/json/trackingLog", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// Besides the path by id, Users lists lookup paths by username and by email.
		_oTblPairs.add(new String[] { "VIEW", "title", "Users", "desc", "Query users who log in and use ActiveCampaign for their business.", "other:resourceName", "users", "other:get", "users,users/{id},users/username/{username},users/email/{email}", "other:relativexpath", "/json/users", "other:singlerelativexpath", "/json/user", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
	}
}

/*
 * Shared string constants for JSON keys, request parameter names, HTTP header names, search
 * predicates and select expressions, plus an error enum and several prebuilt key lists. The lists
 * are filled by static initializer blocks, which run top to bottom when the class is first loaded.
 * MEMBER_LISTJSONKEYS and COLLABSPACE_LISTJSONKEYS copy entries from PEOPLE_LISTJSONKEYS, and
 * CONTENT_LISTJSONKEYS copies from BOS_LISTJSONKEYS, so each source block must stay above the
 * blocks that read it. Several select expressions are built at load time by concatenating
 * relationship names taken from PeopleConstants and SecurityContext, and one value comes from a
 * McsBase call.
 */
package com.lanvebex.enocommon.services;

import com.matrixone.fcs.mcs.McsBase;
import com.matrixone.vplm.posbusinessmodel.PeopleConstants;
import com.matrixone.vplm.posbusinessmodel.SecurityContext;

import matrix.util.StringList;

/**
 * Every member is a static field or the nested enum, so callers read them through the class name
 * and never need an instance.
 */
public class ENOCSCollabSpaceConstant {
	
	/**
	 * These are upper-case strings, not booleans, so a case-sensitive equals against
	 * Boolean.toString output such as "true" does not match; use equalsIgnoreCase or
	 * Boolean.parseBoolean when comparing.
	 */
	public static final String CONSTANT_TRUE				= "TRUE";
	public static final String CONSTANT_FALSE				= "FALSE";

	public static final String PLMENTITY					= "PLMEntity";

	public static final String PROPERTY_FILE_CSG			= "emxCollabSpaceCentral";
	
	/**
	 * Each predicate is a path of two prefixed segments joined by a slash, while the KEY_ADMIN
	 * values below are bare names with no prefix.
	 */
	public static final String PREDICATE_BUSTYPE			= "ds6w:what/ds6w:type";
	public static final String PREDICATE_KIND				= "ds6w:what/ds6w:kind";
	public static final String PREDICATE_POLICY				= "ds6w:what/ds6w:policy";
	public static final String PREDICATE_MATURITY			= "ds6w:what/ds6w:status";
	public static final String KEY_ADMIN_TYPE				= "Type";
	public static final String KEY_ADMIN_POLICY				= "Policy";
	public static final String KEY_ADMIN_MATURITY			= "State";

	
	/**
	 * Constants are listed in declaration order, so NO_ERROR has ordinal 0 and inserting a new
	 * constant in the middle shifts the ordinal of every constant after it.
	 */
	public enum ERROR_TYPE{
		NO_ERROR,
		AUTHENTIFICATION_FAILED,
		SECURITY_FAILED,
		RESOURCE_NOT_FOUND,
		INVALID_PARAMETER,
		SERVER_ERROR,
		NO_CONTENT,
		NAMING_ERROR, REDIRECT, CREATED, LOCKED, MULTI_CONTENT
	}
	
	public static final String NAME_COMMON_SPACE			= "Common Space";

	public static final String EMPTY_STRING					= "";

	public static final String MCSURL				= "MCSurl";
	public static final String REQUEST_PARAM		= "request";
	/**
	 * Several constants share the same text, for example JSON_ID, PEOPLE_ID and GROUP_ID are all
	 * "id" and the three ACTIONS constants are all "actions", so a key found in JSON cannot show
	 * which constant produced it.
	 */
	public static final String JSON_ID				= "id";
	/**
	 * The separator contains the regex metacharacter '*', so splitting on it with String.split
	 * needs Pattern.quote, while String.indexOf or replace treat it literally.
	 */
	public static final String JSON_SEPARATOR_ID	= "*_*";
	public static final String JSON_FIELDS			= "fields";
	public static final String DATE_FORMAT			= "dateformat";
	public static final String JSON_ACTIONS			= "withactions";
	public static final String SESSIONTOKEN			= "csrftoken";
	public static final String AVAILABLEROLES		= "availableRoles";
	public static final String IS_INNOVATION		= "isinnovation";
	public static final String LIMITOBJECT			= "limit";
	
	public static final String RECURSELEVEL			= "recurselevel";

	public static final String PAGENUMBER						= "page";


	public static final String SORTEDBY			= "sort";
	public static final String TAGFILTER		= "tags";
	public static final String EMBED			= "embed";

	/**
	 * The HTTP standard matches header names case-insensitively, so the mixed case here does not
	 * have to match the case a client sends.
	 */
	public static final String HEADERCSRF			= "X-DS-CSRFTOKEN";
	public static final String HEADEREXPOSECSRF		= "Access-Control-Expose-Headers";
	public static final String HEADERXREQUESTED		= "X-Requested-With";

	public static final String REQUESTEDWITH	= "csrf protection";
	public static final String DASHTOKEN		= "X-DS-3DDASHTOKEN";
	public static final String OPERATION_ASADMIN	= "AsAdmin";
	public static final String WRONGTOKEN		= "Wrong token";

	// Filtre
	public static final String FILTER			= "filter";
	public static final String FILTERON			= "filteron";
	
	/**
	 * Other select expressions near the end of the class append this value after ".to.", so
	 * changing it also changes those organization and project title selects.
	 */
	public static final String SELECT_TITLE			= "attribute[Title]";
	
    

	/** Constants for People */
	public static final String PEOPLE_ID  			= "id";
	public static final String PEOPLE_LOGIN  		= "login";
	public static final String PEOPLE_NAME  		= "name";
	public static final String PEOPLE_FIRSTNAME  	= "fname";
	public static final String PEOPLE_LASTNAME  	= "lname";
	public static final String PEOPLE_MAIL  		= "email";
	public static final String PEOPLE_CREATE  		= "createcs";
	public static final String PEOPLE_PICTURE  		= "picture";
	public static final String PEOPLE_CREATOR  		= "creator";
	public static final String PEOPLE_EMPLOYMENT  	= "employment";
	public static final String PEOPLE_EMPLOYEE  	= "employee";
	public static final String PEOPLE_CONTRACTOR  	= "contractor";
	public static final String MEMBER_PEOPLE  		= "people";
	public static final String COLLABSPACE   		= "collabspace";
	public static final String MEMBER_OWNER   		= "owner";
	public static final String MEMBER_EDITRIGHT   		= "editrightuser";

	public static final String MEMBER_ACTIONS   	= "actions";

	public static final String MEMBER_ROLE   		= "role";
	public static final String MEMBER_USERBO 		= "userbo";
	
	public static final String PEOPLE_ISADMIN 		= "isadmin";
	/**
	 * The surrounding spaces belong to the constant, so it can be placed directly between two
	 * operands without adding separators.
	 */
	public static final String PEOPLE_EQUAL			= " ~~ ";

	public static final String PEOPLE_FILTERUSER	= "withoutme";
	
	public static final String PEOPLE_SELECT_FIRSTNAME	= "attribute[First Name]";
	public static final String PEOPLE_SELECT_LASTNAME	= "attribute[Last Name]";
	public static final String PEOPLE_SELECT_EMAIL	= "attribute[Email Address]";



	/**
	 * The reference is final but the list itself is mutable; the block below adds seven keys in
	 * the order login, name, fname, lname, picture, createcs, employment, and PEOPLE_ID is not
	 * among them.
	 */
	public static final StringList PEOPLE_LISTJSONKEYS  = new StringList();
    static{
    	PEOPLE_LISTJSONKEYS .add(PEOPLE_LOGIN);
		PEOPLE_LISTJSONKEYS .add(PEOPLE_NAME);
		PEOPLE_LISTJSONKEYS .add(PEOPLE_FIRSTNAME);
		PEOPLE_LISTJSONKEYS .add(PEOPLE_LASTNAME);
		PEOPLE_LISTJSONKEYS .add(PEOPLE_PICTURE);
		PEOPLE_LISTJSONKEYS .add(PEOPLE_CREATE);
		PEOPLE_LISTJSONKEYS .add(PEOPLE_EMPLOYMENT);
	}

	/** Constants for Members */
	
	public static final String MEMBER_DIRECTROLE	= "direct";
	public static final String MEMBER_COMPANY	= "company";
	public static final String MEMBER_CURRENTUSER	= "currentuser";
	

	/** Constants for WrappedUser */
	public static final String USER_WRAPPER  = "user_wrapper";
	public static final String USER_WITHPENDING  = "withpending";

	/**
	 * The list ends with 12 entries: five plain keys, then the seven people keys each prefixed
	 * with "people.", for example "people.login" and "people.fname".
	 */
	public static final StringList MEMBER_LISTJSONKEYS = new StringList();
    static{
    	MEMBER_LISTJSONKEYS.add(MEMBER_PEOPLE);
		MEMBER_LISTJSONKEYS.add(MEMBER_ROLE );
		MEMBER_LISTJSONKEYS.add(COLLABSPACE);
		MEMBER_LISTJSONKEYS.add(MEMBER_ACTIONS);
		MEMBER_LISTJSONKEYS.add(PEOPLE_ID);
		// This reads PEOPLE_LISTJSONKEYS while the class is still loading; it only sees the seven
		// keys because that block sits above this one, and if the order were swapped forEach would
		// find an empty list and silently add nothing.
		PEOPLE_LISTJSONKEYS.forEach(key->MEMBER_LISTJSONKEYS.add(MEMBER_PEOPLE+"."+key));
	}

	/** Constants for CollabSpace */
	public static final String COLLABSPACE_NAME  			= "name";
	public static final String COLLABSPACE_TITLE  			= "title";
	public static final String COLLABSPACE_DESCRIPTION  	= "description";
	public static final String COLLABSPACE_OWNER  			= "owner";
	public static final String COLLABSPACE_VISIBILITY  		= "visibility";
	public static final String COLLABSPACE_FAMILY			= "family";
	public static final String COLLABSPACE_SOLUTION			= "solution";
	public static final String COLLABSPACE_SOLUTION_TEAM	= "Team";
	public static final String COLLABSPACE_THUMBNAIL  		= "thumbnail";
	public static final String COLLABSPACE_THUMBNAIL_FILE  		= "file";
	public static final String COLLABSPACE_THUMBNAIL_PATH  		= "path";
	public static final String COLLABSPACE_EDIT  			= "editable";
	/**
	 * The message key starts with the PROPERTY_FILE_CSG value followed by a dot.
	 */
	public static final String COLLABSPACE_NLS_ERROR_EDIT  			= "emxCollabSpaceCentral.Model.SpaceManagement.ErrorChangePropertiesPrivilege";

	
	public static final String COLLABSPACE_CONTEXTS  		= "contexts";
	public static final String COLLABSPACE_ACTIONS 			= "actions"; 

	public static final String COLLABSPACE_CREATED  		= "created";
	public static final String COLLABSPACE_DEFAULT  		= "default";
	public static final String COLLABSPACE_USERID  		= "userid";
	/**
	 * The select text has the form from[relationship].to.name, with the relationship name taken
	 * from PeopleConstants when the class loads.
	 */
	public static final String SELECT_ROLE_NAME  			= "from["+PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ROLE +"].to.name";
	
	public static final String DEFAULT_COMPANYNAME	=  "role_CompanyName";
	public static final String COLLABSPACE_SELECT_TITLE			= "attribute[Title]";
	
	/**
	 * The list ends with 18 entries: eleven plain keys, including "owner" itself, then the seven
	 * people keys prefixed with "owner.", for example "owner.login".
	 */
	public static final StringList COLLABSPACE_LISTJSONKEYS  		= new StringList();
    static{
    	COLLABSPACE_LISTJSONKEYS.add(COLLABSPACE_NAME);
		COLLABSPACE_LISTJSONKEYS.add(COLLABSPACE_TITLE );
		COLLABSPACE_LISTJSONKEYS.add(COLLABSPACE_THUMBNAIL );
		COLLABSPACE_LISTJSONKEYS.add(COLLABSPACE_DESCRIPTION );
		COLLABSPACE_LISTJSONKEYS.add(COLLABSPACE_FAMILY );
		COLLABSPACE_LISTJSONKEYS.add(COLLABSPACE_VISIBILITY );
		COLLABSPACE_LISTJSONKEYS.add(COLLABSPACE_SOLUTION);
		COLLABSPACE_LISTJSONKEYS.add(COLLABSPACE_ACTIONS);
		COLLABSPACE_LISTJSONKEYS.add(COLLABSPACE_CONTEXTS);
		COLLABSPACE_LISTJSONKEYS.add(COLLABSPACE_CREATED);
		COLLABSPACE_LISTJSONKEYS.add(COLLABSPACE_OWNER);
		// This depends on PEOPLE_LISTJSONKEYS having been filled by the earlier block, in the same
		// way as the member list above.
		PEOPLE_LISTJSONKEYS.forEach(key->COLLABSPACE_LISTJSONKEYS.add(COLLABSPACE_OWNER+"."+key));
	}
	/** Constants for Content */
	public static final String CONTENT_NAME  		= "name";
	public static final String CONTENT_TITLE  		= "title";
	public static final String CONTENT_DESCRIPTION  = "description";
	public static final String CONTENT_OWNER  		= "owner";
	public static final String CONTENT_OWNERFULLNAME= "fullnameowner";
	public static final String CONTENT_ID  			= "physicalid";
	public static final String CONTENT_TYPE  		= "type";
	public static final String CONTENT_REALTYPE 	= "realtype";
	public static final String CONTENT_ICON  		= "icon";
	public static final String CONTENT_THUMBNAIL  	= "thumbnail";
	public static final String CONTENT_MODIFIED		= "modified";
	public static final String CONTENT_CREATED		= "created";
	public static final String CONTENT_MATURITY		= "maturity";
	public static final Object CONTENT_MATURITYNLS		= "maturitynls";
	public static final String CONTENT_ACTIONS  	= "actions";
	public static final String CONTENT_BUSINESSOBJ	= "businessobj";
	public static final String CONTENT_DOWNLOAD		= "download";
	public static final String CONTENT_PARENTTYPE	= "ParentTypes";
	public static final String CONTENT_DOCUMENTS	= "DOCUMENTS";
	public static final String CONTENT_DOCUMENT	= "Document";
	/**
	 * This equals CONTENT_BUSINESSOBJ followed by a dot, which is the same prefix the content key
	 * list builds for its nested business object keys.
	 */
	public static final String CONTENT_BUSOBJFIELD	= "businessobj.";
	public static final String CONTENT_VERSION	= "version";
	
	/**
	 * Single-letter sort direction markers, ascending and descending.
	 */
	public static final String SORTED_ASCENDANT_CHAR	= "a";
	public static final String SORTED_DESCENDANT_CHAR	= "d";
	
	public static final String CONTENT_FTS_QUERY	= "q";
	public static final String CONTENT_ORGANIZATION	= "organization";
	public static final String CONTENT_TAXONOMIES	= "taxonomies";
	

	/**
	 * Thirteen business object keys, added in this order; CONTENT_LISTJSONKEYS copies them with a
	 * prefix, so changing this block also changes that list.
	 */
	public static final StringList BOS_LISTJSONKEYS  		= new StringList();
    static{
    	BOS_LISTJSONKEYS.add(CONTENT_NAME);
    	BOS_LISTJSONKEYS.add(CONTENT_TITLE);
    	BOS_LISTJSONKEYS.add(CONTENT_DESCRIPTION);
    	BOS_LISTJSONKEYS.add(CONTENT_ID);
    	BOS_LISTJSONKEYS.add(CONTENT_THUMBNAIL);
    	BOS_LISTJSONKEYS.add(CONTENT_TYPE);
    	BOS_LISTJSONKEYS.add(CONTENT_ICON);
    	BOS_LISTJSONKEYS.add(CONTENT_OWNER);
    	BOS_LISTJSONKEYS.add(CONTENT_OWNERFULLNAME);
    	BOS_LISTJSONKEYS.add(CONTENT_MODIFIED);
    	BOS_LISTJSONKEYS.add(CONTENT_CREATED);
    	BOS_LISTJSONKEYS.add(CONTENT_MATURITY);
    	BOS_LISTJSONKEYS.add(CONTENT_VERSION);
	}


	/**
	 * The list ends with 17 entries: four plain keys, then the thirteen business object keys
	 * prefixed with "businessobj.", for example "businessobj.physicalid".
	 */
	public static final StringList CONTENT_LISTJSONKEYS  		= new StringList();
    static{
    	CONTENT_LISTJSONKEYS.add(CONTENT_BUSINESSOBJ);
    	CONTENT_LISTJSONKEYS.add(CONTENT_ACTIONS);
    	CONTENT_LISTJSONKEYS.add(COLLABSPACE);
    	CONTENT_LISTJSONKEYS.add(PEOPLE_ID);
    	// This relies on BOS_LISTJSONKEYS being filled by the block above; if this block ran
    	// first, nothing would be added.
    	BOS_LISTJSONKEYS.forEach(key->CONTENT_LISTJSONKEYS.add(CONTENT_BUSINESSOBJ+"."+key));
	}
	
	/** Constants for file fields */
	public static final String CONTENT_FILE  		= "file";
	public static final String CONTENT_FILEDESCRIPTION  = "filedescription";
	public static final String CONTENT_RECEIPT  		= "receipt";

	public static final String CONTENT_MASTERID  		= "masterid";
	/**
	 * Unlike the literals around it, this value is computed by a method call during class
	 * initialization; if that call throws, class loading fails with ExceptionInInitializerError,
	 * and later accesses to any member of this class fail too.
	 */
	public static final String CONTENT_JOBRECEIPT  		= McsBase.resolveFcsParam("jobTicket");
	public static final String CONTENT_EXTENSION  		= "extension";
	
	/** Constants for Analytics */
	public static final String ANALYTICS_MEMBERROLE  			= "mpr";
	public static final String ANALYTICS_CONTENTTYPE  		= "cpt";
	public static final String ANALYTICS_CONTENTMEMBER  		= "cpm";
	public static final String ANALYTICS_LASTMODIFIEDTYPE			= "lmpt";
	public static final String ANALYTICS_MEMBERS	= "nbmembers";
	public static final String ANALYTICS_ADMINS= "admins";
	public static final String ANALYTICS_CONTENTS	= "nbcontents";
	public static final String ANALYTICS_MODIFIED= "nbmodified";
	
	/**
	 * Eight analytics keys with no nested or prefixed entries.
	 */
	public static final StringList ANALYTICS_LISTJSONKEYS  		= new StringList();
    static{
    	ANALYTICS_LISTJSONKEYS.add(ANALYTICS_MEMBERROLE);
		ANALYTICS_LISTJSONKEYS.add(ANALYTICS_CONTENTTYPE );
		ANALYTICS_LISTJSONKEYS.add(ANALYTICS_CONTENTMEMBER );
		ANALYTICS_LISTJSONKEYS.add(ANALYTICS_LASTMODIFIEDTYPE);
		ANALYTICS_LISTJSONKEYS.add(ANALYTICS_MEMBERS);
		ANALYTICS_LISTJSONKEYS.add(ANALYTICS_ADMINS );
		ANALYTICS_LISTJSONKEYS.add(ANALYTICS_CONTENTS );
		ANALYTICS_LISTJSONKEYS.add(ANALYTICS_MODIFIED );
	}

    // For Share
    public static final String SHARE_PLATFORM  			= "platformid";
    public static final String SHARE_TENANT_ID  		= "tenantid";
    public static final String SHARE_COMMUNITY  		= "communityid";
    public static final String SHARE_OBJECT  			= "objectid";
    public static final String SHARE_MEDIA  			= "mediaid";
    public static final String SHARE_CONTENTTYPE  		= "contenttype";
    public static final String SHARE_ILLUSTRATION  		= "isillustration";
    public static final String SHARE_PUBLISHED  		= "ispublished";
    public static final String SHARE_DOWNLOADABLE  		= "isdownloadable";
    public static final String SHARE_SELECT_ANSWER  	= "selectanswer";


    /**
     * Admin configuration flag names; they are plain strings and are not collected into any key
     * list.
     */
    public static final String ADMINCONF_ADDCOMMONSPACE  		= "addoncommonspace";
    public static final String ADMINCONF_GIVECREATERIGHT  		= "givecreationright";
   
    public static final String ADMINCONF_SENDEMAIL  			= "sendemail";
    public static final String ADMINCONF_HASPUBLICREADERROLE  	= "haspublicreaderrole";
    public static final String ADMINCONF_HASREADERROLE  		= "hasreaderrole";
    public static final String ADMINCONF_MANAGEVISIBILITY  		= "managevisibility";
    public static final String ADMINCONF_MERGEPROJECTROLES  	= "mergeprojectroles";
    public static final String ADMINCONF_RESTRICTEDROLEACTIVE  	= "hasrestrictedroles";
    public static final String ADMINCONF_PERSONALSPACE  = "personalspaceavailable";
    
    public static final String GROUP_ID  		= "id";
    public static final String GROUP_TITLE  	= "title";
    public static final String GROUP_PEOPLES  	= "peoples";
    public static final String GROUP_MEMBERS  	= "members";
    public static final String GROUP_URI  		= "uri";
    
    /**
     * This select uses a literal relationship name, while the two selects after it take their
     * relationship names from PeopleConstants.
     */
    public static final String SELECT_GROUP_MEMBER			= "from[Group Member].to.name";
    public static final String SELECT_GROUP_SECURITY_CONTEXT_NAME		=  "from[" + PeopleConstants.RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT + "].to.name";
    public static final String SELECT_PERSON_SECURITY_CONTEXT_NAME		=  "from[" + PeopleConstants.RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT + "].to.name";
    /**
     * The group types are copied from PeopleConstants, while the person type is a literal.
     */
    public static final String TYPE_GROUP		=  PeopleConstants.TYPE_GROUP;
    public static final String TYPE_GROUPPROXY		=  PeopleConstants.TYPE_GROUP_PROXY;
    public static final String TYPE_PERSON		=  "Person";
    
    public static final String SECURITYCONTEXT_PROJECT = "project";
    public static final String SECURITYCONTEXT_COMPANY = "company";
    public static final String SECURITYCONTEXT_ROLE = "role";
    public static final String SECURITYCONTEXT_NAME = "name";
    public static final String SECURITYCONTEXT_VALUE = "value";
    /**
     * Organization and project name selects reuse SecurityContext expressions as they are, while
     * the matching title selects are built here as from[relationship].to.attribute[Title] from
     * SELECT_TITLE.
     */
    public static final String SECURITYCONTEXT_SELECT_ORGANIZATION_NAME			=  SecurityContext.SELECT_RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION_TO_NAME;
    public static final String SECURITYCONTEXT_SELECT_ORGANIZATION_TITLE		=  "from["+SecurityContext.RELATIONSHIP_SECURITYCONTEXT_ORGANIZATION +"].to."+SELECT_TITLE;
    public static final String SECURITYCONTEXT_SELECT_PROJECT_NAME		=  SecurityContext.SELECT_RELATIONSHIP_SECURITY_CONTEXT_PROJECT_TO_NAME;
    public static final String SECURITYCONTEXT_SELECT_PROJECT_TITLE		=  "from["+SecurityContext.RELATIONSHIP_SECURITYCONTEXT_PROJECT +"].to."+SELECT_TITLE;
    /**
     * The role name select is built from the role relationship and PEOPLE_NAME, giving
     * from[relationship].to.name.
     */
    public static final String SECURITYCONTEXT_SELECT_ROLE_NAME		=  "from["+SecurityContext.RELATIONSHIP_SECURITY_CONTEXT_ROLE +"].to."+PEOPLE_NAME;
    /**
     * Unlike the entries above it, this is a plain key, not a select expression.
     */
    public static final String SECURITYCONTEXT_SELECT_ROLE_TITLE		=  "role_title";
    
}

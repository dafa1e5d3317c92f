package com.lanvebex.enocommon.services;

import jakarta.json.Json;
import com.lanvebex.i3dx.appsservices.notifications.nomatrix.NotifConf;
import com.lanvebex.i3dx.appsservices.notifications.nomatrix.NotificationBasicUtil;
import com.matrixone.apps.common.Person;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;

import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 *  Utility class to send notifications using the Notification Badge.
 *
 */
public class ENOCSNotificationServices {
	 static final XLogger _trace = XLoggerFactory.getXLogger(ENOCSNotificationServices.class);

	private static final int NOTIFICATION_REQUEST_TIMEOUT = 10000;
	private static final List<String> LANGUAGES = Arrays.asList("en", "de", "es", "fr", "it", "ja", "zh", "ru");
	public static final String SPACE_APP_ID = "X3DCSMA_AP";


	/**
	 * Read the status code of a web service response; 0 means the request
	 * was successful. A null response is treated as 0.
	 * 
	 * @param response response from the web service.
	 * @return the status code.
	 */
	private static int getStatusCode(String response) {
		// A null response counts as success, so a send that returns no body is reported as sent.
		if (response == null) {
			return 0;
		}

		// The response is read as a JSON array and only its first element's statusCode is used; an
		// empty array or a missing key throws, which the caller catches and treats as not sent.
		JsonReader jsonReader = Json.createReader(new StringReader(response));
		JsonArray tabJSON = jsonReader.readArray();
		jsonReader.close();

		JsonObject json = tabJSON.getJsonObject(0);
		return json.getInt("statusCode");
	}

	/**
	 * Returns true only when the web service answered with status code 0; any exception is logged
	 * and turns into false rather than reaching the caller.
	 */
	private static boolean sendWSNotification(Context context, String message) {
		String notifURL = new ENOCommonNotifWrapper(context).getNotifURL();

		_trace.debug("ENOCSNotificationServices : Notification URL : "+notifURL);

		boolean sent = false;
		try {
			_trace.debug("Message to send : " + message);
			// The shared NotifConf instance is re-initialised on every send, so the URL and the
			// 10000 ms timeout are applied just before each request.
			NotifConf config = NotifConf.getInstance();
			config.init(notifURL, NOTIFICATION_REQUEST_TIMEOUT);
			String response = NotificationBasicUtil.sendWSNotification(config, message);
			_trace.debug("ODTNotifFlag:" + message);

			_trace.debug("Message resp : " + response);
			sent = (getStatusCode(response) == 0);
			_trace.debug("success " + sent);
			_trace.debug("Message sent");
		} catch (Exception e) {
			_trace.error("ENOCSNotificationServices: " + e.toString());
		}

		_trace.debug("End of sendWSNotification: " + sent);
		return sent;
	}

	/**
	 * Send the settings and NLS to the Notification Badge.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean sendSettingsAndNLS(Context context) {
		return sendWSNotification(context, buildSettingsAndNLSNotif(context).toString());
	}

	
	/**
	 * Send a notification to either some users or users of a group (or both).
	 * If the notification is not sent the first time, the Settings and NLS are
	 * sent to the Notification Badge and a second attempt is made.
	 * 
	 * @param context
	 * @param userId
	 * @param groupId
	 * @param csName
	 * @param accessRoleName
	 * @param notificationId
	 * @param messageKey
	 * @param uri
	 * @return the message that was sent
	 */
	private static JsonObject sendNotification(Context context, String userId, String groupId,
	                                           String csName, String accessRoleName,
	                                           String notificationId, String messageKey, String uri) {
		// On a failed first send, the settings and NLS are pushed and the same message is sent
		// once more; the result of that second attempt is not checked, so the message is returned
		// either way.
		try {
			JsonObject notif = buildNotifUI(context, userId, groupId, csName, accessRoleName,
			                                notificationId, messageKey, uri);

			if (sendWSNotification(context, notif.toString())) {
				return notif;
			}

			_trace.debug("Failed sendWSNotification, sending SettingsAndNLS");
			sendSettingsAndNLS(context);
			sendWSNotification(context, notif.toString());
			return notif;
		}
		catch (Exception e) {
			_trace.error("Failed sending notification:" + e.toString());
		}

		// Null is returned only when building or sending threw before a message was available.
		return null;
	}

	/**
	 * Send a notification to one person or group.
	 * 
	 * @param context
	 * @param type "Person" or "Group"
	 * @param id ID of the person or group.
	 * @param action "invite" or "changerole"
	 * @param csName Collaborative Space name
	 * @param accessRoleName Name of the access role: Admin, Manager, Contributor or Reader
	 * @param uri
	 * @return the message that was sent
	 */
	public static JsonObject sendMemberNotification(Context context, String type, String id,
	                                                String action, String csName,
	                                                String accessRoleName, String uri) {
		String userId = null;
		String groupId = null;
		// Any type other than "Person" is treated as a group id.
		if ("Person".equals(type))
			userId = id;
		else
			groupId = id;

		// Any action other than "invite" sends the change-access-role notification.
		if ("invite".equals(action))
			return sendNotification(context, userId, groupId, csName, accessRoleName,
			                        "space.csinvitation.setting", "space.csinvitation.v2.msg",
			                        uri);
		else
			return sendNotification(context, userId, groupId, csName, accessRoleName,
			                        "space.changeaccessrole.setting",
			                        "space.changeaccessrole.v2.msg", uri);
	}

	/**
	 * Send an invitation notification to a Person.
	 * 
	 * @param context
	 * @param userId ID of the person.
	 * @param csName Collaborative Space name
	 * @param accessRoleName Name of the access role: Admin, Manager, Contributor or Reader
	 * @param uri
	 * @return the message that was sent
	 */
	public static JsonObject sendInvitationNotification(Context context, String userId,
	                                                    String csName, String accessRoleName,
	                                                    String uri) {
		return sendNotification(context, userId, null, csName, accessRoleName, "space.csinvitation.setting",
		                        "space.csinvitation.v2.msg", uri);
	}

	/**
	 * Send a change access notification to a person.
	 * 
	 * @param context
	 * @param userId ID of the person.
	 * @param csName Collaborative Space name
	 * @param accessRoleName Name of the access role: Admin, Manager, Contributor or Reader
	 * @param uri
	 * @return the message that was sent
	 */
	public static JsonObject sendChangeAccessNotification(Context context, String userId,
	                                                      String csName, String accessRoleName,
	                                                      String uri) {
		return sendNotification(context, userId, null, csName, accessRoleName,
		                        "space.changeaccessrole.setting", "space.changeaccessrole.v2.msg", uri);
	}

	/**
	 * Send a Edit CS notification to a person.
	 * 
	 * @param context
	 * @param userId ID of the person.
	 * @param csName New Collaborative Space name
	 * @param uri
	 * @return the message that was sent
	 */
	public static JsonObject sendEditCsNotification(Context context, String userId, String csName,
	                                                String uri) {
		// The access role is passed as an empty string because this message has no role to show.
		return sendNotification(context, userId, null, csName, "", "space.editcs.setting", "space.editcs.v1.msg",
		                        uri);
	}

	/**
	 * Send a change ownership access notification to a person.
	 * 
	 * @param context
	 * @param userId ID of the person.
	 * @param csName Collaborative Space name
	 * @param uri
	 * @return the message that was sent
	 */
	public static JsonObject sendChangeOwnershipNotification(Context context, String userId,
	                                                         String csName, String uri) {
		return sendNotification(context, userId, null, csName, "", "space.changeownership.setting",
		                        "space.changeownership.v1.msg", uri);
	}

	/**
	 * Send an invitation notification to a group.
	 * 
	 * @param context
	 * @param groupId ID of the group.
	 * @param csName Collaborative Space name
	 * @param accessRoleName Name of the access role: Admin, Manager, Contributor or Reader
	 * @param uri
	 * @return the message that was sent
	 */
	public static JsonObject sendGroupInvitationNotification(Context context, String groupId,
	                                                         String csName, String accessRoleName,
	                                                         String uri) {
		return sendNotification(context, null, groupId, csName, accessRoleName,
		                        "space.csinvitation.setting", "space.csinvitation.v2.msg", uri);
	}

	/**
	 * Send a change access notification to a group.
	 * 
	 * @param context
	 * @param groupId ID of the group.
	 * @param csName Collaborative Space name
	 * @param accessRoleName Name of the access role: Admin, Manager, Contributor or Reader
	 * @param uri
	 * @return the message that was sent
	 */
	public static JsonObject sendGroupChangeAccessNotification(Context context, String groupId,
	                                                           String csName, String accessRoleName,
	                                                           String uri) {
		return sendNotification(context, null, groupId, csName, accessRoleName,
		                        "space.changeaccessrole.setting", "space.changeaccessrole.v2.msg", uri);
	}

	/**
	 * Send a notification that the current context user shared a folder
	 * with the notified person.
	 * 
	 * @param context
	 * @param userId ID of the person notified.
	 * @param folderName
	 * @param uri 
	 * @return the message that was sent
	 */
	public static JsonObject sendPersonalSpaceNotification(Context context, String userId,
	                                                       String folderName, String uri) {
		// The folder name goes into the csName slot, and the invitation setting is reused so these
		// messages follow the user's invitation preference.
		return sendNotification(context, userId, null, folderName, "", "space.csinvitation.setting",
		                        "space.personalspace.msg", uri);
	}

	/**
	 * Create the JSON that contains the Settings and NLS to be sent.
	 * 
	 * @param context
	 * @return object that will be sent
	 */
	public static JsonObject buildSettingsAndNLSNotif(Context context) {

		// The settings and NLS payload is sent under SPACE_APP_ID, the same appID the NOTIF_UI
		// messages use, so their setting ids and message keys resolve against this registration.
		return Json.createObjectBuilder()
		    .add("items", Json.createArrayBuilder()
		        .add(Json.createObjectBuilder()
			        .add("type", "PUSH_NOTIFICATIONID")
			        .add("appID", SPACE_APP_ID)
			        .add("notifications", buildSettingsNotif())
			        .add("nls", buildNLSNotif(context))
			    )
		    )
		    .build();
	}

	/**
	 * Create the Settings for Collaborative Space and WhatsNew.
	 * 
	 * @return Settings that will be sent
	 */
	public static JsonArray buildSettingsNotif() {
		// List of Settings related to the Collaborative Spaces and the WhatsNew
		return Json.createArrayBuilder().add("space.csinvitation.setting")
		    .add("space.changeaccessrole.setting").add("space.editcs.setting")
		    .add("space.changeownership.setting").add("space.comment.setting").build();
	}

	/**
	 * Create an array with the NLS for each supported language.
	 * 
	 * @param context
	 * @return NLS that will be sent
	 */
	public static JsonArray buildNLSNotif(Context context) {
		JsonArrayBuilder tabBuilder = Json.createArrayBuilder();

		// One entry per language in LANGUAGES; a language missing there gets no NLS on the badge
		// side.
		for (String language : LANGUAGES) {
			tabBuilder.add(Json.createObjectBuilder().add("language", language)
			    .add("values", getNLSValues(context, language)));
		}
		return tabBuilder.build();
	}

	private static JsonObject getNLSValues(Context context, String language) {
		final String baseName = "emx3DSpaceNotifStringResource";
		// Every key in the bundle is copied, so message keys such as space.csinvitation.v2.msg
		// must exist in this resource file for each language.
		ResourceBundle bundle = EnoviaResourceBundle.getBundle(context, baseName, language);

		Enumeration<String> keys = bundle.getKeys();

		// Loop over NLS keys, in order to extract directly from the properties
		// file.
		JsonObjectBuilder builder = Json.createObjectBuilder();
		while (keys.hasMoreElements()) {
			final String key = keys.nextElement();
			// The bundle's key enumeration may include keys inherited from a parent bundle.
			builder.add(key, bundle.getString(key));
		}
		return builder.build();
	}

	/**
	 * Create a notification (NOTIF_UI).
	 *
	 * @param context
	 * @param userId required if groupId not provided
	 * @param groupId required if userId not provided
	 * @param csName
	 * @param accessRoleName Name of the role for a Collaborative Space notification
	 *        (Admin, Manager, Contributor or Reader), can be empty for the
	 *        WhatsNew notification.
	 * @param notificationId ID of the notification Settings
	 * @param messageKey key used to get the message in NLS
	 * @param uri URL for the Space
	 * @return
	 */
	public static JsonObject buildNotifUI(Context context, String userId, String groupId,
	                                      String csName, String accessRoleName,
	                                      String notificationId, String messageKey, String uri) {
		// The sender is always the context user, not the person or group being notified.
		String user = context.getUser();
		String tenant = context.getTenant();
		String userFullName = user;

		try {
			Person person = Person.getPerson(context, user);
			// If reading the person fails, the login name stays as the displayed name.
			userFullName = person.getAttributeValue(context, Person.ATTRIBUTE_FIRST_NAME) + " "
			                     + person.getAttributeValue(context, Person.ATTRIBUTE_LAST_NAME);
		}
		catch (FrameworkException e1) {
			e1.printStackTrace();
		}

		JsonArrayBuilder usersGroupsTADBuilder = Json.createArrayBuilder();
		JsonArrayBuilder usersTargetTADBuilder = Json.createArrayBuilder();
		// A null id is left out, so that target array is sent empty.
		if (userId != null)
			usersTargetTADBuilder.add(userId);
		if (groupId != null)
			usersGroupsTADBuilder.add(groupId);

		//both users_groups and users_target are optional.
		//groupID is the current day number followed by the notificationID.
		String groupID = Integer.toString((int) (System.currentTimeMillis() / 86400000L)) + "."
		                 + notificationId;

		// The same messageKey and data (accessRoleName, csName, username) are repeated in the mail
		// subject, the mail body text and the badge message, so all three render the same NLS
		// entry.
		return Json.createObjectBuilder()
		    .add("items",
		         Json.createArrayBuilder().add(Json.createObjectBuilder()
			         .add("type", "NOTIF_UI").add("platformID", tenant)
			         .add("groupID", groupID).add("users_target", usersTargetTADBuilder.build())
			         .add("users_groups", usersGroupsTADBuilder.build())
			         .add("mail_subject",
			              Json.createObjectBuilder().add("nls", Json.createObjectBuilder()
			                  .add("msg", messageKey)
			                  .add("data", Json.createObjectBuilder().add("accessRoleName", accessRoleName)
			                       .add("csName", csName).add("username", userFullName)))

			    )
			         .add("mail_content",
			              Json.createArrayBuilder()
			    		  .add(Json.createObjectBuilder()
					       .add("type", "image_text").add("options", Json.createObjectBuilder()
						  .add("image", Json.createObjectBuilder()
						       .add("type", "login")
						       .add("data", Json.createObjectBuilder()
						            .add("login", user))

						  )
						  .add("text", Json.createObjectBuilder()
						       .add("nls", Json.createObjectBuilder()
						            .add("msg", messageKey)
						            .add("data", Json.createObjectBuilder()
								 .add("accessRoleName", accessRoleName)
								 .add("csName", csName).add("username", userFullName))
						       )
						  )
					       )
				      )
			    		  .add(Json.createObjectBuilder()
					       .add("type", "link").add("options", Json.createObjectBuilder()
					       .add("type", "url").add("data",
								       Json.createObjectBuilder().add("service", "3DDashboard").add("uri", uri)
								       .add("label", Json.createObjectBuilder()
									    .add("nls", Json.createObjectBuilder()
									         .add("msg", csName))))))
			    		  )

			         .add("message",
			              Json.createObjectBuilder()
			    		  .add("icon", Json.createObjectBuilder()
					       .add("type", "login")
					       .add("data", user)
				      )
			    		  .add("nls", Json.createObjectBuilder()
					       .add("msg", messageKey)
					       .add("data", Json.createObjectBuilder()
						    .add("accessRoleName", accessRoleName)
						    .add("csName", csName).add("username", userFullName)))
			    		  .add("actions", Json.createArrayBuilder()
					       .add(Json.createObjectBuilder()
						    .add("type", "link")
						    .add("options", Json.createObjectBuilder()
							 .add("event", Json.createObjectBuilder()
							      .add("type", "url")
							      .add("options", Json.createObjectBuilder()
								   .add("uri", uri)
								   .add("service", "3DDashboard")
								   .add("type", "GET")))))
				      ))

			    	  .add("service", Json.createObjectBuilder()
					       .add("appID", SPACE_APP_ID)
					       .add("notificationID", notificationId))
		                                                .build()))
		    .build();
	}

	/**
	 * Create URI for notification, pointing to the preview or the content
	 * of the inode.
	 *
	 * @param driveId
	 * @param vaultRelPath
	 * @param showPreview true for the preview, false for the content
	 * @return String
	 */
	public static String getSpaceURIForNotif(String driveId, String vaultRelPath,
	                                         boolean showPreview) {
		// "%252F" is "/" URL-encoded twice, because the saved fragment is itself carried, encoded,
		// inside the outer URL.
		String inodePath = vaultRelPath + "%252F";
		String contentPath;
		if (showPreview) {
			contentPath = inodePath + "preview";
		} else {
			contentPath = inodePath + "content";
		}
		String savedFragment = "drives%252F" + driveId
		                       + "%252Fmimetype%252Fcollaborative%252520Space%252Finode%252F" + contentPath;
		// The path uses the preview or content segment according to showPreview, and driveId
		// appears both in the granted flag and in the fragment.
		return "/#app:" + SPACE_APP_ID + "/content:granted-" + driveId
		       + "=true&firstlyLoading=false&saved-fragment=" + savedFragment;
	}

	/**
	 * Create URI for notification
	 * 
	 * @param envId
	 * @param inodePath ${TENANT} - ${PARENT_PATH_IN_COLLABORATIVE_SPACE} in the
	 *        case of a file/folder
	 * @param objectId
	 * @param objectType
	 * @return String
	 */
	public static String getSpaceURIForNotif(String envId, String inodePath, String objectId,
	                                         String objectType) {
		String savedFragment = "undefined";
		String contentId = "undefined";

		JsonArrayBuilder arrayItemsBuilder = Json.createArrayBuilder()
		    .add(Json.createObjectBuilder()
			    .add("envId", envId)
			    .add("serviceId", "3DSpace")
			    .add("objectId", objectId)
			    .add("objectType", objectType));

		// The 3DXContent object names the item to open and is sent URL-encoded as X3DContentId.
		JsonObject x3dContent = Json.createObjectBuilder()
		    .add("protocol", "3DXContent")
		    .add("version", "1.1")
		    .add("source", SPACE_APP_ID)
		    .add("widgetId", "")
		    .add("data", Json.createObjectBuilder().add("items", arrayItemsBuilder))
		    .build();

		try {
			// URLEncoder turns spaces into "+", so they are rewritten as %20 before the whole
			// fragment is encoded a second time.
			savedFragment = "drives/" + envId + "/mimetype/collaborative%20Space/inode/"
			                + URLEncoder.encode(inodePath, "UTF-8").replaceAll("\\+", "%20") + "/content/"
			                + objectId + "/preview";
			savedFragment = URLEncoder.encode(savedFragment, "UTF-8");
			contentId = URLEncoder.encode(x3dContent.toString(), "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return "/#app:" + SPACE_APP_ID + "/content:granted-" + envId
		       + "=true&firstlyLoading=false&saved-fragment=" + savedFragment + "&X3DContentId="
		       + contentId;
	}
}

/*
 * Runs the library end to end in one process. It writes a registry document to a temporary file
 * and points REGISTRY_URL at it, then fills the business object table and the search index with a
 * person, a group and two drive files. With a context logged in as ann.lee, it builds a Person and
 * a Group resource through createUser, reads each with get and prints its JSON. It then prints the
 * hits of an id search and a list sorted by name. The property is set and the data added before
 * the wrapper and resources are built, because service URLs are read from the registry.
 */
package com.lanvebex.enocommon.example;

import com.lanvebex.ENOCsm.implement.X3DENOUserBO;
import com.lanvebex.ENOCsm.interfaces.X3DENOIUser;
import com.lanvebex.cv.query.search.CVSearch;
import com.lanvebex.enocommon.services.ENOCSSearchServices;
import com.lanvebex.enocommon.services.ENOCSSortServices;
import com.lanvebex.enocommon.services.ENOCommonUserWrapper;
import com.lanvebex.enocommon.services.ENOModelCommonServices;
import com.matrixone.apps.domain.util.MapList;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import matrix.db.BusinessObjectTable;
import matrix.db.Context;

/**
 * Does what a web service of the platform does, with the stand-ins of stubs/ in place of the
 * platform: looks a person and a group up, searches drive files and sorts a list of maps.
 */
public class EnoCommonExample {

	public static void main(String[] args) throws Exception {
		// The platform's data: a registry document, two users and two drive files.
		Path lRegistry = Files.createTempFile("registry", ".json");
		// One tenant, OnPremise, with swym and usersgroup services; Helper.getServiceUrl looks
		// services up by tenant and service id in this document.
		Files.writeString(lRegistry, "[{\"id\":\"OnPremise\",\"services\":["
				+ "{\"id\":\"swym\",\"url\":\"https://swym.example.com\"},"
				+ "{\"id\":\"usersgroup\",\"url\":\"https://usersgroup.example.com\"}]}]");
		// toUri gives a file: URI, so the registry is read from the temporary file and no HTTP
		// server is needed.
		System.setProperty("REGISTRY_URL", lRegistry.toUri().toString());
		// Arguments are the type, the name, the physical id, then attribute key and value pairs.
		BusinessObjectTable.add("Person", "ann.lee", "P-ANN", "attribute[First Name]", "Ann",
				"attribute[Last Name]", "Lee", "attribute[Email Address]", "ann.lee@example.com");
		// The group is looked up by its Group URI, not its name. The member key is given twice, so
		// the group counts two members.
		BusinessObjectTable.add("Group", "designers", "G-DESIGN", "attribute[Group URI]", "uri:designers",
				"attribute[Title]", "Designers", "from[Group Member].to.name", "ann.lee",
				"from[Group Member].to.name", "bob.ray");
		// Only F-1 is searched below; the repeated key and value layout matches the person and
		// group entries.
		CVSearch.add("ds6w:type", "DriveFile", "physicalid", "F-1", "fsid", "bracket.prt", "label", "bracket.prt",
				"drivefolderpath", "/drive/parts", "originalpointed", "c:/work/parts/bolt.prt");
		CVSearch.add("ds6w:type", "DriveFile", "physicalid", "F-2", "fsid", "bolt.prt", "label", "bolt.prt",
				"drivefolderpath", "/drive/parts");

		Context lContext = new Context("localhost");
		lContext.setUser("ann.lee");
		// With a null servlet request, the wrapper serves only the swym and usersgroup base URLs
		// read from the registry.
		ENOCommonUserWrapper lWrapper = new ENOCommonUserWrapper(lContext, null, "");

		for (String[] lUser : new String[][] { { "Person", "ann.lee" }, { "Group", "uri:designers" } }) {
			Map<String, Object> lInfos = new HashMap<>();
			lInfos.put("type", lUser[0]);
			lInfos.put("id", lUser[1]);
			lInfos.put("userbo", new X3DENOUserBO());
			lInfos.put("user_wrapper", lWrapper);
			// createUser gets its own copy of the map, while get reads lInfos, the same pattern as
			// the tests' lookUp.
			X3DENOIUser lResource = ENOModelCommonServices.createUser(lContext, new HashMap<>(lInfos));
			// get fills the resource from the table, for example title "Ann Lee" from first and
			// last name, or members 2 for the group. Its return value is not checked here.
			lResource.get(lContext, lInfos);
			// getType prints "Person" and "Group".
			System.out.println(lResource.getType() + ": " + lResource.getJson().build());
		}

		ENOCSSearchServices lSearch = new ENOCSSearchServices(lContext);
		// The result is keyed by fsid, so it prints one entry, bracket.prt.
		System.out.println("Drive file F-1: " + lSearch.doSearchById("F-1"));

		MapList lPeople = new MapList();
		lPeople.add(Map.of("attribute[First Name]", "Zoe", "attribute[Last Name]", "Adams"));
		lPeople.add(Map.of("attribute[First Name]", "Ann", "attribute[Last Name]", "Lee"));
		lPeople.add(Map.of("attribute[First Name]", "Bob", "attribute[Last Name]", "Adams"));
		// "name" sorts by last name, then first name, ignoring case: Bob Adams, Zoe Adams, Ann
		// Lee.
		System.out.println("Sorted by name: " + ENOCSSortServices.sortMapList(lPeople, "name", true));
		// REGISTRY_URL still names the deleted file after this line.
		Files.delete(lRegistry);
	}
}

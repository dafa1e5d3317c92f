/*
 * Tests ENOCSSearchServices. It runs over the search index that CVSearch.add fills, or over a mock
 * IRunnableSearch when the exact query matters. It covers id search with paging, the mapping of a
 * CAD file's pointed paths to drive folders (relative or absolute), and folder search with step
 * zip names. Every result map is keyed by fsid.
 */
package com.lanvebex.enocommon.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import com.lanvebex.cv.query.search.CVSearch;
import com.lanvebex.federated_search.search_utils.answer.JSONAnswer;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

import org.junit.jupiter.api.Test;
import org.mockito.MockedConstruction;

class ENOCSSearchServicesTest {

	private final Context _context = new Context("localhost");

	/** A drive file as the search gives it: the CAD's label, folders and the paths it points at. */
	private static JsonObject driveFile(String pLabel, String pDriveFolder, String pOriginalLocation, String... pPointed) {
		// originalpointed is always an array, even for one path.
		return Json.createObjectBuilder().add("label", pLabel).add("drivefolderpath", pDriveFolder)
				.add("originallocation", pOriginalLocation).add("originalpointed", Json.createArrayBuilder(List.of(pPointed)))
				.build();
	}

	@Test
	void doSearchByIdGivesTheHitsKeyedByFsid() throws Exception {
		CVSearch.add("ds6w:type", "DriveFile", "physicalid", "F-4", "fsid", "asm4.asm", "label", "asm4.asm",
				"drivefolderpath", "/drive/four", "fschildrenids", "c4.prt", "fschildrenids", "d4.prt",
				"originalpointed", "c:/w/c4.prt", "modified", "2026-01-01", "notselected", "x");
		CVSearch.add("ds6w:type", "DriveFolder", "physicalid", "F-4", "fsid", "folder4");

		Map<String, JsonObject> lResult = new ENOCSSearchServices(_context).doSearchById("F-4");

		assertEquals(Set.of("asm4.asm"), lResult.keySet());
		assertEquals("{\"fsid\":\"asm4.asm\",\"label\":\"asm4.asm\",\"drivefolderpath\":\"/drive/four\",\"modified\":\"2026-01-01\","
				+ "\"fschildrenids\":[\"c4.prt\",\"d4.prt\"],\"originalpointed\":[\"c:/w/c4.prt\"]}", lResult.get("asm4.asm").toString());
	}

	@Test
	void doSearchByIdCollectsEveryPageAndSkipsHitsWithoutFsid() throws Exception {
		for (int i = 0; i < 230; i++) {
			CVSearch.add("ds6w:type", "DriveFile", "physicalid", "F-PAGES", "fsid", "p" + i + ".prt");
		}
		CVSearch.add("ds6w:type", "DriveFile", "physicalid", "F-PAGES", "label", "nofsid.prt");

		Map<String, JsonObject> lResult = new ENOCSSearchServices(_context).doSearchById("F-PAGES");

		assertEquals(230, lResult.size());
		assertEquals("p229.prt", lResult.get("p229.prt").getString("fsid"));

		// A page with no results while nhits reports 5 must still end the search: the call has to
		// return an empty map within 5 seconds.
		JSONAnswer lShortPage = new JSONAnswer();
		lShortPage.results = List.of();
		lShortPage.infos.nhits = 5;
		// Every CVSearch constructed inside the try is replaced by a mock whose run returns that
		// page.
		try (MockedConstruction<CVSearch> lSearch = mockConstruction(CVSearch.class, (m, c) -> when(m.run(any())).thenReturn(lShortPage))) {
			ENOCSSearchServices lServices = new ENOCSSearchServices(_context);
			assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> lServices.doSearchById("F-GONE")).isEmpty());
		}
	}

	@Test
	void doSearchByRelativePathSearchesTheResolvedDriveFolders() throws Exception {
		CVSearch.add("ds6w:type", "DriveFile", "fsid", "part5.prt", "drivefolderpath", "/drive/a/sub/deeper");
		CVSearch.add("ds6w:type", "DriveFile", "fsid", "part5.prt", "drivefolderpath", "/drive/a/sudeeper");
		CVSearch.add("ds6w:type", "DriveFile", "fsid", "gear5.prt", "drivefolderpath", "/drive/a/sub", "label", "gear5.prt");
		HashMap<String, JsonObject> lFiles = new HashMap<>();
		lFiles.put("part5.prt", driveFile("asm5.asm", "/drive/a", "c:/w", "sub/deeper/part5.prt"));
		lFiles.put("gear5.prt", driveFile("asm5.asm", "/drive/a", "c:/w", "./sub/gear5.prt"));
		CVSearch.add("ds6w:type", "DriveFile", "fsid", "cam5.prt", "drivefolderpath", "/drive/a/side");
		lFiles.put("cam5.prt", driveFile("asm5.asm", "/drive/a/sub", "c:/w/sub", "..\\side\\cam5.prt"));

		Map<String, JsonObject> lResult = new ENOCSSearchServices(_context).doSearchByRelativePath(lFiles);

		assertEquals(Set.of("part5.prt", "gear5.prt", "cam5.prt"), lResult.keySet());
		assertEquals("/drive/a/sub/deeper", lResult.get("part5.prt").getString("drivefolderpath"));
		assertEquals("/drive/a/sub", lResult.get("gear5.prt").getString("drivefolderpath"));
	}

	@Test
	void filesWhosePointedPathsDoNotNameTheirFsidAreLeftOut() throws Exception {
		IRunnableSearch lSearch = mock(IRunnableSearch.class);
		HashMap<String, JsonObject> lFiles = new HashMap<>();
		lFiles.put("lost.prt", driveFile("asm.asm", "/drive/a", "c:/w", "c:/w/other.prt"));
		new ENOCSSearchServices(lSearch).doSearchByRelativePath(lFiles);
		new ENOCSSearchServices(lSearch).doSearchByAbsolutePath(lFiles);
		verifyNoInteractions(lSearch);

		lFiles.put("found.prt", driveFile("asm.asm", "/drive/a", "c:/w", "x/found.prt"));
		new ENOCSSearchServices(lSearch).doSearchByRelativePath(lFiles);
		verify(lSearch).run(eq("[ds6w:type]:DriveFile AND ( (fsid:\"found.prt\" AND drivefolderpath:\"/drive/a/x\"))"),
				any(), anyBoolean());
	}

	@Test
	void doSearchByAbsolutePathSwapsTheOriginalRootForTheDriveRoot() throws Exception {
		CVSearch.add("ds6w:type", "DriveFile", "fsid", "bolt6.prt", "drivefolderpath", "/drive/b/x/sub");
		CVSearch.add("ds6w:type", "DriveFile", "fsid", "bolt6.prt", "drivefolderpath", "/drive/b/other");
		CVSearch.add("ds6w:type", "DriveFile", "fsid", "nut6.prt", "drivefolderpath", "/drive/b/y");
		HashMap<String, JsonObject> lFiles = new HashMap<>();
		lFiles.put("bolt6.prt", driveFile("asm6.asm", "/drive/b/x", "c:/work/x", "C:\\work\\x\\sub\\bolt6.prt"));
		lFiles.put("nut6.prt", driveFile("asm6.asm", "/drive/b/x", "c:/work/x", "C:\\work\\y\\nut6.prt"));
		CVSearch.add("ds6w:type", "DriveFile", "fsid", "pin6.prt", "drivefolderpath", "/drive/c/y");
		lFiles.put("pin6.prt", driveFile("asm6.asm", "/drive/c/x", "c:/work (v2)/x", "C:\\work (v2)\\y\\pin6.prt"));

		Map<String, JsonObject> lResult = new ENOCSSearchServices(_context).doSearchByAbsolutePath(lFiles);

		assertEquals("/drive/b/x/sub", lResult.get("bolt6.prt").getString("drivefolderpath"));
		assertEquals("/drive/b/y", lResult.get("nut6.prt").getString("drivefolderpath"));
		assertEquals("/drive/c/y", lResult.get("pin6.prt").getString("drivefolderpath"));
	}

	@Test
	void doSearchByCurrentFolderFindsTheFilesInTheFolderWithStepZipNames() throws Exception {
		CVSearch.add("ds6w:type", "DriveFile", "fsid", "a7.stpz", "parentid", "FOLDER-7");
		CVSearch.add("ds6w:type", "DriveFile", "fsid", "c7.stpxz", "parentid", "FOLDER-7");
		CVSearch.add("ds6w:type", "DriveFile", "fsid", "b7.prt", "parentid", "FOLDER-7");
		CVSearch.add("ds6w:type", "DriveFile", "fsid", "b7.prt", "parentid", "FOLDER-OTHER", "label", "elsewhere");
		CVSearch.add("ds6w:type", "DriveFile", "fsid", "d7.prt", "parentid", "FOLDER-7");
		HashMap<String, JsonObject> lFiles = new HashMap<>();
		for (String lFsid : new String[] { "a7.stp", "c7.STPX", "b7.prt" }) {
			lFiles.put(lFsid, JsonObject.EMPTY_JSON_OBJECT);
		}
		ENOCSSearchServices lServices = new ENOCSSearchServices(_context);
		lServices.setUseStepZipMode(true);

		Map<String, JsonObject> lResult = lServices.doSearchByCurrentFolder(lFiles, "FOLDER-7");

		assertEquals(Set.of("a7.stpz", "c7.stpxz", "b7.prt"), lResult.keySet());
		assertFalse(lResult.get("b7.prt").containsKey("label"));

		IRunnableSearch lSearch = mock(IRunnableSearch.class);
		lServices = new ENOCSSearchServices(lSearch);
		lServices.setUseStepZipMode(true);
		lServices.doSearchByCurrentFolder(new HashMap<>(Map.of("e7.stp", JsonObject.EMPTY_JSON_OBJECT)), "FOLDER-7");
		// The query ORs nothing here: one converted fsid, bounded to the parent folder, run with
		// true as the third argument.
		verify(lSearch).run(eq("[ds6w:type]:DriveFile AND (fsid:\"e7.stpz\") AND parentid:FOLDER-7"),
				any(), eq(true));
	}
}

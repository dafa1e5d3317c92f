package com.lanvebex.enocommon.services;

import com.lanvebex.federated_search.search_utils.query.SearchQueryParam;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * OOTB U4Mat indexers don't detect links between cad files.
 * This class is a solution allowing to perform searches with 3D Swym U4Mat compatible interface,
 * that also resolve links between cad files in the indexes.
 *
 */
public class ENOCSSearchServices {

    public static final String FS_K_ATTR = "fsid";
    public static final String FS_CHILDREN_ATTR = "fschildrenids";
    public static final String LABEL_ATTR = "label";
    public static final String PARENTID_ATTR = "parentid";

    public static final String DRIVEFOLDERPATH_ATTR = "drivefolderpath";
    public static final String ORIGINALLOCATION_ATTR = "originallocation";
    public static final String ORIGINALPOINTED_ATTR = "originalpointed";
    public static final String FILEEXTENSION_ATTR = "fileextension";
    public static final String PHYSICALID_ATTR = "physicalid";
    public static final String PROCSTATUS_ATTR = "processingstatus_cadfile_xcad";
    public static final String MODIFIED_ATTR ="modified";

    private static XLogger _log = XLoggerFactory.getXLogger(ENOCSSearchServices.class);
    /**
     * The query executor is injected, so tests can pass their own IRunnableSearch in place of the
     * 3D search adaptor.
     */
    private IRunnableSearch search;
    /**
     * This mode is passed to every search run and to formatStepPath when building fsid filters, so
     * it must be set before searching.
     */
    private boolean useStepZipMode;
    

    public ENOCSSearchServices(IRunnableSearch search) {
        this.search = search;
        this.useStepZipMode = false;
    }
    
    public ENOCSSearchServices (Context ctx) throws MatrixException {
    	this.search = new ENO3DSearchAdaptor(ctx);
    	this.useStepZipMode = false;
    }
    
    public boolean isUseStepZipMode() {
		return useStepZipMode;
	}



	public void setUseStepZipMode(boolean useStepZipMode) {
		this.useStepZipMode = useStepZipMode;
	}

    /**
     * Run a search query to retrieve the input drivefiles from Swym.
     *
     * @param physicalId physicalid of the drivefiles to retrieve.
     * @return a map with physicalid as key, and a json object formed as:
     *  { drivefolderpath:[path of the immediate parent to the drivefile]
     *   originalpointed: [path of the drivefile as seen from the cad]
     *   originallocation: [path of the immediate parent to the cad]
     *   label:[ds:multipart filename]
     *   parentid:[ds:multipart filename]
     *   fileextension:[ds:drivefile:drivename]
     *   fschildrenids:[physicalid of cad children, if any]
     *   fsid:[ds:multipart filename]
     * }
     *
     * @throws MatrixException due to service wrapper
     */
    public HashMap<String, JsonObject> doSearchById(String physicalId) throws MatrixException{
        StringBuilder query = new StringBuilder();
        query.append("[ds6w:type]:DriveFile");
        query.append(" AND ");
        // physicalId is inserted without quotes or escaping.
        query.append(PHYSICALID_ATTR+":"+physicalId);

        return runQuery(query.toString());
    }

    /**
     * Run a search query to retrieve a map of other swym files linked to the input files,
     * based on tokens values (ie references to other items) on cad files. Resolve the links using
     * the relative path between fs and child nodes to reconstruct their
     * hierarchy similar to the one present on disk.
     *
     * @param driveFiles map of drivefiles extracted from the query done on physicalid.
     * @return a map with physicalid as key, and a json object formed as:
     *  { drivefolderpath:[path of the immediate parent to the drivefile]
     *   originalpointed: [path of the drivefile as seen from the cad]
     *   originallocation: [path of the immediate parent to the cad]
     *   label:[ds:multipart filename]
     *   parentid:[ds:multipart filename]
     *   fileextension:[ds:drivefile:drivename]
     *   fschildrenids:[physicalid of linked cad files]
     *   fsid:[ds:multipart filename]
     * }
     *
     * @throws MatrixException due to service wrapper
     */
    public HashMap<String, JsonObject> doSearchByRelativePath(HashMap<String, JsonObject> driveFiles) throws MatrixException{
        // Each drive file adds one bracketed clause; files whose paths cannot be resolved are
        // skipped and logged at debug level.
        HashMap<String, JsonObject> additionalFiles = new HashMap<>();
        StringBuilder queryBuilder = new StringBuilder();
        String query="";

        for (Map.Entry<String,JsonObject> currDriveFile: driveFiles.entrySet()) {
            String key = currDriveFile.getKey();
            JsonObject value = currDriveFile.getValue();

            try {
                // path of drive file on swym.
                String swymPath = value.getString(DRIVEFOLDERPATH_ATTR);
                // search path of target file in the fs
                String fsPath =  getParentPath(normalizePath(getPathByChild(key, value.getJsonArray(ORIGINALPOINTED_ATTR))));
                // resolve the uri compared to the other file path in the fs.
                String drivePath = normalizePath(resolvePath(swymPath, fsPath));

                queryBuilder.append("(")
                    .append(FS_K_ATTR + ":\"" + key + "\"")
                    .append(" AND ")
                    .append(DRIVEFOLDERPATH_ATTR+ ":\""+drivePath+"\"")
                    .append(") OR ");

            } catch (Exception uriException) {
                _log.debug("Error reading index - skipped fsid: " + key);
            }
        }


        // run a single query to retrieve the targeted files if applicable.
        query = queryBuilder.toString();
        // All clauses are joined into a single query; the trailing " OR " is cut off, and no query
        // runs when every file was skipped.
        if (!query.isEmpty()){
            additionalFiles.putAll(runQuery("[ds6w:type]:DriveFile"
            + " AND ( " + query.substring(0, query.lastIndexOf(" OR ")) + ")"));
        }

        return additionalFiles;
    }

    /**
     * Run a search query to retrieve a map of other swym files linked to the input files,
     * recursively based on their relative position from each others in the file system (originallocation/originalpointed)
     * and expressed in their drivefolderpath value from file paths present within them.
     *
     * @param driveFiles map of drivefiles extracted from the query done on physicalid.
     * @return a map with physicalid as key, and a json object formed as:
     *  { drivefolderpath:[path of the immediate parent to the drivefile]
     *   originalpointed: [path of the drivefile as seen from the cad]
     *   originallocation: [path of the immediate parent to the cad]
     *   label:[ds:multipart filename]
     *   parentid:[ds:multipart filename]
     *   fileextension:[ds:drivefile:drivename]
     *   fschildrenids:[physicalid of linked cad files]
     *   fsid:[ds:multipart filename]
     * }
     *
     * @throws MatrixException due to service wrapper
     */
    public HashMap<String, JsonObject> doSearchByAbsolutePath(HashMap<String, JsonObject> driveFiles) throws MatrixException{
        HashMap<String, JsonObject> additionalFiles = new HashMap<>();
        StringBuilder queryBuilder = new StringBuilder();
        String query="";

        for (Map.Entry<String, JsonObject> currDriveFile : driveFiles.entrySet()) {
            String fsid = currDriveFile.getKey();
            JsonObject value = currDriveFile.getValue();

            try {

                // normalize path format of the current files
                String originalPointed = normalizePath(getPathByChild(fsid,value.getJsonArray(ORIGINALPOINTED_ATTR)));
                String label = value.getString(LABEL_ATTR);
                String drivefolderpath = normalizePath(value.getString(DRIVEFOLDERPATH_ATTR));
                String originalLocation = normalizePath(resolvePath(value.getString(ORIGINALLOCATION_ATTR),label));

                // expand the label on the drive folder path
                String originalFilePath = normalizePath(resolvePath(drivefolderpath,label));

                // Paths reconstructions to match the Windows tree
                String sharedPath = getStablePath(originalFilePath,originalLocation);
                // For example, the drive file "/drive/a/x/part.prt" with original location
                // "c:/work/x" shares "x/part.prt", leaving "/drive/a" and "c:/work".
                String fsEndPath = originalFilePath.replace(sharedPath,"").replaceAll("[/]$","");
                String orFileEndPath = originalLocation.replace(sharedPath,"").replaceAll("[/]$","");
                // The original root prefix in the pointed path is swapped for the drive root, both
                // taken literally.
                String drivePath = getParentPath(originalPointed).replaceFirst(Pattern.quote(orFileEndPath), Matcher.quoteReplacement(fsEndPath));

                // build the query to get the siblings linked to the current file.
                queryBuilder.append("(")
                    .append(FS_K_ATTR + ":\""+fsid+"\"")
                    .append(" AND ")
                        .append(DRIVEFOLDERPATH_ATTR+ ":\"")
                        .append(drivePath)
                        .append("\"")
                    .append(") OR ");

                
            } catch (Exception exception) {
                _log.debug("Error reading index - skipped fsid: " + fsid);
            }
        }

        // run a single query to retrieve the targeted files if applicable.
        query = queryBuilder.toString();
        if (!query.isEmpty())
        {
            additionalFiles.putAll(runQuery("[ds6w:type]:DriveFile"
            + " AND ( " + query.substring(0, query.lastIndexOf(" OR ")) + ")"));
        }

        return additionalFiles;
    }

    /**
     * Run a search query to retrieve the given drivefiles inside the current drivefolder.
     *
     * @param files drivefiles map whose fsids are searched for.
     * @param driveFolderId physicalid of the current drivefolder
     * @return a map with physicalid as key, and a json object formed as:
     *  { drivefolderpath:[path of the immediate parent to the drivefile]
     *   originalpointed: [path of the drivefile as seen from the cad]
     *   originallocation: [path of the immediate parent to the cad]
     *   label:[ds:multipart filename]
     *   parentid:[ds:multipart filename]
     *   fileextension:[ds:drivefile:drivename]
     *   fschildrenids:[physicalid of cad children, if any]
     *   fsid:[ds:multipart filename]
     * }
     *
     * @throws MatrixException due to service wrapper
     */
    public HashMap<String, JsonObject> doSearchByCurrentFolder( HashMap<String,JsonObject> files, String driveFolderId) throws MatrixException{
            // All fsids go into one query, each passed through formatStepPath.
            return runQuery(buildUQLQuery(files.keySet(), driveFolderId));
    }



    /**
     * Run an arbitrary search query on the search engine, using
     * expected selectors related to this class.
     *
     * @param query raw 3d search query string
     * @return a map with physicalid as key, and a json object formed as:
     *  { drivefolderpath:[path of the immediate parent to the drivefile]
     *   originalpointed: [path of the drivefile as seen from the cad]
     *   originallocation: [path of the immediate parent to the cad]
     *   label:[ds:multipart filename]
     *   parentid:[ds:multipart filename]
     *   fileextension:[ds:drivefile:drivename]
     *   fschildrenids:[physicalid of cad children, if any]
     *   fsid:[ds:multipart filename]
     * }
     *
     * @throws MatrixException due to service wrapper
     */
    private HashMap<String, JsonObject> runQuery(String query) throws MatrixException{
        _log.debug("Enter searchContentFedSearch");

        SearchQueryParam search3DParam = new SearchQueryParam() ;
        _log.debug("Query is : " + query);
        search3DParam.setQuery(query);
        // At most 100 results come back per query, so large batches of fsids can be cut short.
        search3DParam.setNresults(100);
        search3DParam.setLabel("3DDrive-" + ENOCSSearchServices.class.getSimpleName()+"-");
        search3DParam.setWithNLS(true);
        List<String> selectPredicate =  new ArrayList<>();
        selectPredicate.add(FS_CHILDREN_ATTR);
        selectPredicate.add(FS_K_ATTR);
        selectPredicate.add(LABEL_ATTR);
        selectPredicate.add(PARENTID_ATTR);
        selectPredicate.add(DRIVEFOLDERPATH_ATTR);
        selectPredicate.add(ORIGINALLOCATION_ATTR);
        selectPredicate.add(ORIGINALPOINTED_ATTR);
        selectPredicate.add(FILEEXTENSION_ATTR);
        selectPredicate.add(PROCSTATUS_ATTR);
        selectPredicate.add(MODIFIED_ATTR);

        search3DParam.setSelectPredicate(selectPredicate );
        
        return search.run(query, search3DParam, useStepZipMode);

    }


    private static String getParentPath(String path) {
        // Throws NullPointerException for a path with no parent; callers rely on their catch
        // blocks to handle it.
        return Paths.get(path).getParent().toString().replaceAll("\\\\","/");
    }

    /**
     * Path normalization to ensure unique ids between fs and solr results,
     * that can have some different formatting in OOTB queries on the value of an identifier in different solr indexes
     * (separators and letter case).
     *
     * @param inputUri path value
     * @return normalized uri
     * @throws Exception in case of invalid path
     */
    private static String normalizePath(String inputUri) throws Exception {
        // Backslashes become forward slashes first, so Windows-style CAD paths parse the same way
        // on every platform.
        inputUri=inputUri.replaceAll("\\\\","/");
        Path path= Paths.get(inputUri);
        // Paths with no parent directory, such as a bare file name, are rejected.
        if(path.getParent()==null){
            throw new Exception();
        }
        // Lower-casing makes matching case-insensitive, so ids from the index must be compared in
        // lower case too.
        return path.toString().replaceAll("\\\\","/").toLowerCase();
    }

    /**
     * Resolve a relative path against a parent path.
     *
     * @param path fs path of the parent
     * @param relativePath fs path of the filename corresponding to the child
     * @return absolute path of the filename, expanded from the parent.
     */
    private static String resolvePath(String path, String relativePath){

        return Paths.get(path).resolve(Paths.get(relativePath.replaceFirst("^\\./",""))).normalize().toString();
    }

    /**
     * Reconstruct a path from the end according to its absolute path, from different parents sharing a part of the tree.
     *
     * @param path fs path of a file alternative parent path
     * @param path2 fs path of the origin file parent
     * @return shared end path segments between both file paths
     */
    private static String getStablePath(String path, String path2){
        Path end = Paths.get("");
        Path first = Paths.get(path), oLoc = Paths.get(path2);

        // Segments are taken from the end of the path while the two parents keep the same folder
        // name; at least the last segment of path is always included.
        do {
            end = first.getFileName().resolve(end);
            first=first.getParent();
            oLoc=oLoc.getParent();

        } while(first.getFileName()!=null && first.getFileName().toString().equals(oLoc.getFileName().toString()) );

        return end.toString().replaceAll("\\\\","/");
    }

    /**
     * Parse/normalize and get the path of a fsid in a list of fs paths.
     *
     * @param fsid id filename to search
     * @param array list of uri potentially matching the filename
     * @return the first uri matching the fs filename.
     * @throws Exception in case of no match.
     */
    private static String getPathByChild(String fsid, JsonArray array) throws Exception {
        for (int id = 0; id < array.size(); id++) {
            String objectId= array.getString(id);
            // The candidate is normalized, and so lower-cased, before comparison, so fsid must
            // already be lower case to match.
            if(fsid.equals(Paths.get(normalizePath(objectId)).getFileName().toString())){
                return objectId;
            }
        }
        // No matching entry throws, and callers skip that file.
        throw new Exception();
    }

    /**
     * Build the query matching drivefiles with one of the given fsids under the given parent.
     *
     * @param filesId fsids of the files
     * @param parentId physicalid of the parent drivefolder
     * @return the query
     */
    private String buildUQLQuery(Set<String> filesId, String parentId) {
        String query = "";

        final String TYPE_HEADER = "[ds6w:type]:";
        final String FSID_HEADER = FS_K_ATTR + ":";
        final String OPERATOR_AND = " AND ";
        final String BOR = " BOR ";

        query = TYPE_HEADER + "DriveFile";
        String filesFilters = "";
        for (String currFile : filesId) {
            // Filters are joined with BOR; with an empty set the query still ends in "AND ()".
            if (!"".equals(filesFilters))
            {
                filesFilters += BOR;
            }
            filesFilters += FSID_HEADER;
            filesFilters += "\"" + ENOModelCommonServices.formatStepPath(currFile, useStepZipMode) + "\"";
        }
        query += OPERATOR_AND + "(" + filesFilters + ")";
        query += OPERATOR_AND + PARENTID_ATTR + ":" + parentId;
        return query;
    }
}

/*
 * Reads app content from JSON asset files through AppUtils.readAssetsFile and turns it into model
 * objects. Most methods scan the shared tools list named by Constants.FILE_ALL_TOOLS, either
 * returning every entry or matching one by id. Learn entries come from a given file or from the
 * Constants.allExpertiseFiles list. A tool's detail Module comes from a separate file under
 * Constants.DIR_TOOLS, named by the entry's file_content field. No state is kept, so every call
 * rereads and reparses its files. JSONException is caught and printed, so callers get partial
 * lists or null instead of an exception.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.AudioFile;
import model.AudioTrack;
import model.ExerciseItem;
import model.LearnData;
import model.Lesson;
import model.LevelItem;
import model.Module;
import model.Tool;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;

public class ContentRepository {
    /**
     * Returns one LearnData per array element, in file order, from an asset holding a JSON array
     * of objects with id, title and content. A missing key or bad JSON stops parsing at that
     * element, and the entries already built are still returned, so the list may be short or
     * empty.
     */
    public static ArrayList<LearnData> parseLearnFile(Context ctx, String path) {
        ArrayList<LearnData> learnDataList = new ArrayList<>();
        try {
            String data = AppUtils.readAssetsFile(ctx, path);
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject learn = jsonArray.getJSONObject(i);
                int id = learn.getInt("id");
                String title = learn.getString("title");
                String content = learn.getString("content");
                learnDataList.add(new LearnData(id, title, content));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return learnDataList;
    }
    /**
     * Searches the tools list for the entry whose id matches. All six fields of each entry are
     * read before the id test, so an entry lacking one of them anywhere up to the match throws and
     * ends the search with null. Null is also returned when no id matches.
     */
    public static Tool getTool(Context ctx, int id) {
        try {
            String data = AppUtils.readAssetsFile(ctx, Constants.FILE_ALL_TOOLS);
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject learn = jsonArray.getJSONObject(i);
                int toolId = learn.getInt("id");
                String tool_name = learn.getString("name");
                String tool_display_name = learn.getString("display_name");
                String tool_icon = learn.getString("image");
                String tool_content_file = learn.getString("file_content");
                int tool_duration = learn.getInt("duration");
                if (id == toolId) {
                    return new Tool(toolId, tool_name, tool_display_name, tool_icon, tool_content_file, tool_duration);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Same lookup and same Tool result as getTool, but only the id is read until a match, so
     * earlier entries need only a valid id. The other fields are read from the matching entry
     * alone. Returns null when nothing matches or the match lacks a field.
     */
    public static Tool getExercise(Context ctx, int id) {
        try {
            String data = AppUtils.readAssetsFile(ctx, Constants.FILE_ALL_TOOLS);
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject learn = jsonArray.getJSONObject(i);
                int exerciseId = learn.getInt("id");
                if (id == exerciseId) {
                    String name = learn.getString("name");
                    String displayName = learn.getString("display_name");
                    String icon = learn.getString("image");
                    String fileContent = learn.getString("file_content");
                    int duration = learn.getInt("duration");
                    return new Tool(exerciseId, name, displayName, icon, fileContent, duration);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Searches each file in Constants.allExpertiseFiles in array order and returns the first entry
     * with the given id, or null.
     */
    public static LearnData getLearnData(Context ctx, int id) {
        LearnData learnData = null;
        try {
        	// Cleared on a match so the outer loop stops too; the break alone would only leave the
        	// inner loop, and the next file would still be read.
        	boolean noMatch = true;
            for (int i = 0; i < Constants.allExpertiseFiles.length && noMatch; i++) {
                String data = AppUtils.readAssetsFile(ctx, Constants.allExpertiseFiles[i]);
                JSONArray jsonArray = new JSONArray(data);
                for (int y = 0; y < jsonArray.length(); y++) {
                    JSONObject learn = jsonArray.getJSONObject(y);
                    int learnId = learn.getInt("id");
                    String title = learn.getString("title");
                    String content = learn.getString("content");
                    if (learnId == id) {
                        learnData = new LearnData(learnId, title, content);
                	    noMatch = false;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return learnData;
    }

    /**
     * Returns the tools whose ids appear among the lesson's practices. The outer loop walks the
     * tools file, so output follows file order, not practice order: practices [5, 2] with the file
     * listing 2 before 5 give [tool 2, tool 5]. A practice id listed twice yields that tool twice,
     * and ids absent from the file are skipped.
     */
    public static ArrayList<Tool> parseRecommendedToolsFile(Context ctx, Lesson lesson) {
        ArrayList<Tool> toolDataList = new ArrayList<>();
        ArrayList<LevelItem> levelItems = lesson.getPractices();
        try {
            String data = AppUtils.readAssetsFile(ctx, Constants.FILE_ALL_TOOLS);
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tool = jsonArray.getJSONObject(i);
                int id = tool.getInt("id");
                for (int x = 0; x < levelItems.size(); x++) {
                    if (levelItems.get(x).getId() == id) {
                        String name = tool.getString("name");
                        String desc = tool.getString("display_name");
                        String icon = tool.getString("image");
                        String fileContent = tool.getString("file_content");
                        int duration = tool.getInt("duration");
                        toolDataList.add(new Tool(id, name, desc, icon, fileContent, duration));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toolDataList;
    }
    /**
     * Builds a Tool for every entry of the tools file, in file order; it stops at the first
     * malformed entry and returns what was built so far.
     */
    public static ArrayList<Tool> parseToolFile(Context ctx) {
        ArrayList<Tool> toolDataList = new ArrayList<>();
        try {
            String data = AppUtils.readAssetsFile(ctx, Constants.FILE_ALL_TOOLS);
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tool = jsonArray.getJSONObject(i);
                String name = tool.getString("name");
                String desc = tool.getString("display_name");
                String icon = tool.getString("image");
                int id = tool.getInt("id");
                String fileContent = tool.getString("file_content");
                int duration = tool.getInt("duration");
                toolDataList.add(new Tool(id, name, desc, icon, fileContent, duration));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toolDataList;
    }
    /**
     * Builds the exercise choices. First every bundled tool becomes an ExerciseItem flagged false.
     * Then, when ToolSettings.areDownloadableToolsEnabled allows, each downloaded audio track adds
     * one item flagged true, with id -2 and the track's short name and duration.
     */
    public static ArrayList<ExerciseItem> parseToolsAndDurations(Context ctx) {
        ArrayList<ExerciseItem> toolDataList = new ArrayList<>();
        try {
            String data = AppUtils.readAssetsFile(ctx, Constants.FILE_ALL_TOOLS);
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject exercise = jsonArray.getJSONObject(i);
                int id = exercise.getInt("id");
                String desc = exercise.getString("display_name");
                int duration = exercise.getInt("duration");
                toolDataList.add(new ExerciseItem(id, desc, duration, false));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even if the bundled list failed to parse, because the catch ends before this block.
        if (ToolSettings.areDownloadableToolsEnabled(ctx)) {
            AppDatabase dbHelper = new AppDatabase(ctx);
            ArrayList<Tool> downloadedTools = dbHelper.getDownloadableTools();
            for (int i = 0; i < downloadedTools.size(); i++) {
                // Every content entry is cast to AudioTrack, so downloadable tools must hold only
                // AudioTrack contents.
                for (int inner = 0; inner < downloadedTools.get(i).getContents().size(); inner++) {
                    AudioTrack tool = (AudioTrack) downloadedTools.get(i).getContents().get(inner);
                    boolean downloaded = ToolSettings.checkForDownloaded(ctx, downloadedTools.get(i), tool);
                    if (downloaded) {
                        // All downloaded tracks share id -2, so callers must tell them apart by
                        // name or by the true flag, not by id. Example: 3 bundled tools plus one
                        // downloadable tool with 2 tracks, 1 of them downloaded, give 4 items, the
                        // last with id -2.
                        toolDataList.add(new ExerciseItem(-2, tool.getShort_name(), tool.getDuration(), true));
                    }
                }
            }
        }
        return toolDataList;

    }
    /**
     * Finds the tools entry with this id, reads its file_content file from Constants.DIR_TOOLS and
     * parses it into a Module, with or without audio files.
     */
    public static Module getToolContent(Context ctx, int id) {
    	try {
    	    String data = AppUtils.readAssetsFile(ctx, Constants.FILE_ALL_TOOLS);
    	    JSONArray jsonArray = new JSONArray(data);
    	    for (int i = 0; i < jsonArray.length(); i++) {
        		JSONObject currentTool = jsonArray.getJSONObject(i);
        		int toolId = currentTool.getInt("id");
        		if (id == toolId) {
        		    String fileContent = currentTool.getString("file_content");
        		    // If this read gives null or its JSON fails, the outer loop goes on, so a
        		    // later entry with the same id is tried before null is returned.
        		    String content = AppUtils.readAssetsFile(ctx, Constants.DIR_TOOLS + File.separator + fileContent);
        		    if (content != null) {
                        try {
                            JSONObject module = new JSONObject(content);
                            int idModule = module.getInt("id");
                            String title = module.getString("title");
                            String icon = module.getString("image");
                            String desc = module.getString("description");
                            String guidedFile = module.getString("audio_guided_file");
                            String subtitle = module.getString("subtitle");
                            String toolbarColor = module.getString("toolbar_color");
                            // audio_files is optional. When AppUtils.isJSONOk accepts it, each
                            // string in the array becomes an AudioFile in order; otherwise the
                            // constructor without audio files is used.
                            if (AppUtils.isJSONOk(module, "audio_files")) {
                                ArrayList<AudioFile> audioFiles = new ArrayList<>();
                                JSONArray audioFilesJSON = module.getJSONArray("audio_files");
                                for (int x = 0; x < audioFilesJSON.length(); x++) {
                                    String audioFileName = audioFilesJSON.getString(x);
                                    AudioFile audioFile = new AudioFile(audioFileName);
                                    audioFiles.add(audioFile);
                                }
                                return new Module(idModule, title, icon, desc, guidedFile, subtitle, toolbarColor, audioFiles);
                            } else {
                                return new Module(idModule, title, icon, desc, guidedFile, subtitle, toolbarColor);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Same Module parsing as the id overload, but the file name under Constants.DIR_TOOLS is given
     * directly, skipping the tools list. Returns null when the read gives null or a required key
     * is missing.
     */
    public static Module getToolContent(Context ctx, String file) {
    	String content = AppUtils.readAssetsFile(ctx, Constants.DIR_TOOLS + File.separator + file);
        if (content != null) {
            try {
                JSONObject module = new JSONObject(content);
                int idModule = module.getInt("id");
                String title = module.getString("title");
                String icon = module.getString("image");
                String desc = module.getString("description");
                String guidedFile = module.getString("audio_guided_file");
                String subtitle = module.getString("subtitle");
                String toolbarColor = module.getString("toolbar_color");
                if (AppUtils.isJSONOk(module, "audio_files")) {
                    ArrayList<AudioFile> audioFiles = new ArrayList<>();
                    JSONArray audioFilesJSON = module.getJSONArray("audio_files");
                    for (int x = 0; x < audioFilesJSON.length(); x++) {
                        String audioFileName = audioFilesJSON.getString(x);
                        AudioFile audioFile = new AudioFile(audioFileName);
                        audioFiles.add(audioFile);
                    }
                    return new Module(idModule, title, icon, desc, guidedFile, subtitle, toolbarColor, audioFiles);
                } else {
                    return new Module(idModule, title, icon, desc, guidedFile, subtitle, toolbarColor);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    	return null;
    }
}

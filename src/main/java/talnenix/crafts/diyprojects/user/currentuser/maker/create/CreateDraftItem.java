/*
 * Holds the draft guide being edited as a process-wide singleton. getInstance and resetInstance
 * build an empty draft, whose constructor asks the server for a new draft id through
 * CreateDraftRequest and stores it when that request finishes. loadInstance instead replaces the
 * singleton with a draft parsed from a JSON string. Other request classes read the draft id from
 * this singleton, so it must be set up before they run.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create;

import com.parse.ParseUser;

import talnenix.crafts.diyprojects.user.currentuser.maker.create.steps.CreateStepsItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateDraftItem {

    private static final String IS_INREVIEW = "inreview";
    private static final String TITLE = "title";
    private static final String ID = "id";
    private static final String STEPS = "steps";

    private static final String SUPPLIES = "supplies";
    private static final String CAPTION = "content";
    private static final String IS_COVER = "isCover";

    /**
     * Replaced, not cleared, by resetInstance and loadInstance, so references held elsewhere keep
     * pointing at the old object.
     */
    private static CreateDraftItem instance = null;
    private String title = "";

    private boolean isDraft;
    private boolean inReview = false;
    private List<CreateStepsItem> steps = new ArrayList<>();
    private List<String> supplies = new ArrayList<>();
    private String id = "";

    /**
     * The id stays empty until the draft request completes, and becomes null if all of that
     * request's tries fail. ParseUser.getCurrentUser() must return a user here.
     */
    protected CreateDraftItem(){
        this.title = "";

        isDraft = false;
        new CreateDraftRequest(ParseUser.getCurrentUser().getObjectId()) {
            @Override
            protected void onPostExecute(String param) {
                CreateDraftItem.this.id = param;
            }
        }.execute();
    }

    /**
     * A missing key keeps its default value. A JSONException stops parsing at that point but keeps
     * what was read so far, and the draft remains marked as loaded.
     */
    protected CreateDraftItem(String data){
        this.title = "";
        isDraft = true;

        try {
            JSONObject object = new JSONObject(data);

            if(object.has(IS_INREVIEW)) inReview = object.getBoolean(IS_INREVIEW);
            if(object.has(TITLE)) title = object.getString(TITLE);
            if(object.has(ID)) id = object.getString(ID);

            JSONArray array;
            if(object.has(SUPPLIES)) {
                array = object.getJSONArray(SUPPLIES);
                for (int i = 0; i < array.length(); i++) {
                    // Each supply entry is expected to be a JSON string.
                    supplies.add((String) array.get(i));
                }
            }

            if(object.has(STEPS)) {
                array = object.getJSONArray(STEPS);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject step = array.getJSONObject(i);

                    CreateStepsItem item = new CreateStepsItem();

                    if(step.has(ID))
                        item.setId(step.getString(ID));

                    if(step.has(IS_COVER))
                        item.setCover(step.getBoolean(IS_COVER));

                    if(step.has(CAPTION))
                        item.setStepCaption(step.getString(CAPTION));

                    // Steps read from a loaded draft are marked uploaded rather than pending.
                    item.setUploaded(true);

                    steps.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static CreateDraftItem getInstance(){
        if(instance == null) {
            instance = new CreateDraftItem();
        }

        return instance;
    }

    /**
     * Always builds a new draft and so always starts a new draft-creation request, unlike
     * getInstance, which does so only when no instance exists yet.
     */
    public static CreateDraftItem resetInstance(){
        instance = new CreateDraftItem();

        return instance;
    }

    public List<CreateStepsItem> getSteps() {
        return steps;
    }

    public void setSteps(List<CreateStepsItem> steps) {
        this.steps = steps;
    }

    public void addSteps(List<CreateStepsItem> steps) {
        this.steps.addAll(steps);
    }

    public String getId(){
        return id;
    }

    public void setId(String id){
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getSupplies() {
        return supplies;
    }

    public void setSupplies(List<String> supplies) {
        this.supplies = supplies;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setDraft(boolean isDraft) {
        this.isDraft = isDraft;
    }

    public boolean isInReview() {
        return inReview;
    }

    public void setInReview(boolean inReview) {
        this.inReview = inReview;
    }

    /**
     * The loaded draft has isDraft set to true, and no server request is made.
     */
    public static CreateDraftItem loadInstance(String data){
        instance = new CreateDraftItem(data);

        return instance;
    }
}

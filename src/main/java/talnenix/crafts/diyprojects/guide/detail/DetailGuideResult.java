/*
 * Carries the parsed guide of a detail request, alongside the error flag and message inherited
 * from CommonResult.
 */
package talnenix.crafts.diyprojects.guide.detail;

import talnenix.crafts.diyprojects.util.request.CommonResult;

public class DetailGuideResult extends CommonResult {

    private DetailGuideItem guide;

    public DetailGuideResult() {
    }

    /**
     * Any parse failure from DetailGuideItem propagates to the caller.
     */
    public DetailGuideResult(String result) throws Exception {
        guide = new DetailGuideItem(result);
    }

    public DetailGuideItem getGuide() {
        return guide;
    }

    public void setGuide(DetailGuideItem guide) {
        this.guide = guide;
    }
}

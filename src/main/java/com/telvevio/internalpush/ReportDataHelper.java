package com.telvevio.internalpush;

/**
 * Rows of the promotion table telvevio_neitui_app.
 */
public class ReportDataHelper {
    public static ReportDataHelper getInst() {
        return Holder.mInst;
    }

    /**
     * @param module   1 open screen, 2 insert screen, 3 setting, 4 result, 5 family
     * @param action   1 show, 2 click, 3 close, 19 can-show check, 20 nothing to show
     * @param position the item's place on the page
     */
    public void reportNeituiApp(int module, int action, String pkg, long proId, String extra,
                                int scene, int position, long priority) {
        TelvevioSDK.reportNeituiSdkApp("telvevio_neitui_app", "module=" + module + "&action=" + action
                + "&pkg=" + pkg + "&pro_id=" + proId + "&extra=" + extra + "&scene=" + scene
                + "&position=" + position + "&priority=" + priority, true);
    }

    private static class Holder {
        private static ReportDataHelper mInst = new ReportDataHelper();
    }
}

// Stand-in for the support library's ActionBar: wraps the platform android.app.ActionBar
// (which may be null when the activity has none).
package android.support.v7.app;

public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    // The bar's height in pixels, 0 when there is no platform action bar.
    public int getHeight() {
        return bar != null ? bar.getHeight() : 0;
    }
}

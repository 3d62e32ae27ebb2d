// Stand-in for the support library's window decor action bar (obfuscated name a): the support
// ActionBar plus its height.
package android.support.v7.app;

public class a_2 extends ActionBar {

    a_2(android.app.ActionBar bar) {
        super(bar);
    }

    // The bar's height in pixels, 0 when there is no platform action bar.
    public int h() {
        return bar != null ? bar.getHeight() : 0;
    }
}

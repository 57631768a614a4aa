// Stand-in for the BadgeView library (q.rorbin.badgeview), written for this project from its callers.
package q.rorbin.badgeview;

import android.view.View;

/** A red badge drawn over a target view. */
public interface Badge {
    Badge bindTarget(View targetView);

    /** null hides the badge, "" shows a dot, any other text shows that text. */
    Badge setBadgeText(String text);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setBadgeGravity(int gravity);

    /** Moves the badge inwards from the edge its gravity puts it at. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setShowShadow(boolean showShadow);

    void hide(boolean animate);

    View getTargetView();
}

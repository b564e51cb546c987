// Stand-in for shizhefei's ViewPagerIndicator (com.shizhefei.view.indicator.slidebar.ScrollBar): the mark drawn
// under the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.view.View;

public interface ScrollBar {
    int getHeight(int tabHeight);

    int getWidth(int tabWidth);

    View getSlideView();
}

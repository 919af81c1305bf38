// Stand-in for the ad SDK's ad source: the network an ad comes from, here only its style.
package unnamed;

import com.calrero.ads.Style;

public class AdSource {

    private final Style style;

    public AdSource(Style style) {
        this.style = style;
    }

    public Style getStyle() {
        return style;
    }
}

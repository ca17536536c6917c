package moai.feature;

import com.tencent.calvaza.feature.debug.ReadingGrid;
import com.tencent.calvaza.feature.debug.ReadingGridOff;
import com.tencent.calvaza.reader.domain.Paragraph;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * The reader's debug outline of the hit rects: true builds Paragraph.ReadingGridOn, false builds
 * ReadingGridOff (draws nothing). A debug switch, off by default.
 */
public final class ReadingGridWrapper extends BooleanFeatureWrapper {

    public ReadingGridWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "reading_grid", false, proxy, "",
                Groups.DEBUG, false);
    }

    @Override
    protected ReadingGrid createInstance(boolean value) {
        if (value) {
            return new Paragraph.ReadingGridOn();
        } else {
            return new ReadingGridOff();
        }
    }
}

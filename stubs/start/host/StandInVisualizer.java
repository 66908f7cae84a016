/*
 * Stand-in for the device's audio effect service behind android.media.audiofx.Visualizer: the
 * capture sizes a phone offers (Robolectric has no shadow for these static natives).
 */
package host;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class StandInVisualizer extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }
}

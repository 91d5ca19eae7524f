/*
 * Stands in for the device's media decoder where Robolectric's MediaPlayer needs it: the media info
 * (duration) of a data source. Like a decoder it reads the source itself, a local file or an http
 * URL (the local platform server's audio), walks its MPEG audio Layer III frames and adds up their
 * play time. A source that cannot be read or holds no such frames gets no info, and setDataSource
 * fails as it does for a file the device cannot play. Robolectric clears the provider before each
 * test, so the run and the tests call install() before they play.
 */
package com.selnevio.music.stubs;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class DeviceMediaInfo {
    /** Layer III bit rates in kbit/s by index: MPEG-1, then MPEG-2 and 2.5. */
    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    private DeviceMediaInfo() {
    }

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(DeviceMediaInfo::read);
    }

    private static ShadowMediaPlayer.MediaInfo read(DataSource source) {
        String path = ReflectionHelpers.getField(source, "dataSource");
        // The whole source is read into memory, over HTTP for a URL, as soon as setDataSource asks
        // for its info, where a device decoder reads the source while it plays.
        try (InputStream in = path.startsWith("http") ? new URL(path).openStream()
                : new FileInputStream(path.replaceFirst("^file://", ""))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            long duration = durationMs(bytes.toByteArray());
            // A preparation delay of 0 makes prepare and prepareAsync finish at once here, where a
            // device decoder takes time to prepare.
            return duration > 0 ? new ShadowMediaPlayer.MediaInfo((int) duration, 0) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The play time of the frames from the first frame header on, after any ID3v2 tag. */
    static long durationMs(byte[] data) {
        int pos = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            pos = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | (data[9] & 0x7F));
        }
        double seconds = 0;
        while (pos + 4 <= data.length) {
            int b1 = data[pos + 1] & 0xFF;
            int b2 = data[pos + 2] & 0xFF;
            int version = b1 >> 3 & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
            int bitrateIndex = b2 >> 4;
            int rateIndex = b2 >> 2 & 3;
            if ((data[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || version == 1 || (b1 >> 1 & 3) != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                if (seconds > 0) {
                    break;
                }
                pos++;
                continue;
            }
            int rate = SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int bitrate = BITRATES[version == 3 ? 0 : 1][bitrateIndex] * 1000;
            int samples = version == 3 ? 1152 : 576;
            seconds += samples / (double) rate;
            pos += samples / 8 * bitrate / rate + (b2 >> 1 & 1);
        }
        return Math.round(seconds * 1000);
    }
}

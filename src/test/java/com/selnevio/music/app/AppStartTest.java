/*
 * Checks that Robolectric, going by the manifest, starts MusicApplication, and that
 * GlobalContext.getInstance is the very object ServiceContext hands out. It also checks that the
 * music directory, DownloadHelper's fallback folder, exists and is named music.
 */
package com.selnevio.music.app;



import com.selnevio.music.base.DirType;
import com.selnevio.music.base.ServiceContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestStartsTheApplicationWithItsGlobalContext() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MusicApplication);
        assertSame(GlobalContext.getInstance(), ServiceContext.getInstance());
        File music = GlobalContext.getDirectory(DirType.music);
        assertTrue(music.isDirectory());
        assertEquals("music", music.getName());
    }

}

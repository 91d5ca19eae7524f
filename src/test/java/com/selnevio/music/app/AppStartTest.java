package com.selnevio.music.app;

import android.app.Activity;


import com.selnevio.music.base.DirType;
import com.selnevio.music.base.ServiceContext;
import com.selnevio.music.util.ActivityStackHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

    @Test
    public void activityStackFollowsTheLifecycle() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertSame(second.get(), ActivityStackHelper.getTopActivity());
        assertSame(second.get(), ActivityStackHelper.getCurrentActivity());
        second.pause();
        assertNull(ActivityStackHelper.getCurrentActivity());
        ActivityStackHelper.finishAll();
        assertTrue(first.get().isFinishing());
        assertTrue(second.get().isFinishing());
    }
}

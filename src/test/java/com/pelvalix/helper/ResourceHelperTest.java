/*
 * Saving a second Resource with the same URL updates the stored record instead of adding one. The
 * first object's tag no longer finds anything, the new tag finds the first id, and downloaded
 * stays false. The tags must differ, or the null check would fail.
 */
package com.pelvalix.helper;

import static org.junit.Assert.*;

import com.pelvalix.entity.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {

    @Test
    public void newDownloadOfSameUrlReplacesTag() {
        ResourceHelper helper = new ResourceHelper();
        Resource first = new Resource("http://10.9.0.2/a.mp4", "/sdcard/a", 0, 10L, false);
        helper.saveOrUpdate(first);
        Resource again = new Resource("http://10.9.0.2/a.mp4", "/sdcard/a", 0, 10L, false);
        helper.saveOrUpdate(again);

        assertNull(helper.getResByTagAndUrl(first.getTag(), first.getUrl()));
        Resource found = helper.getResByTagAndUrl(again.getTag(), "http://10.9.0.2/a.mp4");
        assertEquals(first.getId(), found.getId());
        assertFalse(found.isDownloaded());
    }
}

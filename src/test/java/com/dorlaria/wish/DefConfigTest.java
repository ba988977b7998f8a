/*
 * Checks DefConfig's size text, which keeps plain bytes up to 1024, clamps negatives to 0B and
 * uses two decimals above that, and its mapping of a URL to the relative folder where its unpacked
 * file lives, port included in the form shown.
 */
package com.dorlaria.wish;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DefConfigTest {
    @Test
    public void showInfoTypePicksTheUnit() {
        assertEquals("0B", DefConfig.getShowInfoType(-5));
        assertEquals("1024B", DefConfig.getShowInfoType(1024));
        assertEquals("1.50KB", DefConfig.getShowInfoType(1536));
        assertEquals("5.00MB", DefConfig.getShowInfoType(5L * 1024 * 1024));
        assertEquals("3.00GB", DefConfig.getShowInfoType(3L * 1024 * 1024 * 1024));
    }

    @Test
    public void fileDirByUrlIsTheUrlsFolder() {
        assertEquals("http/egret/game/", DefConfig.getFileDirByUrl(DefConfig.LocalgameUrl));
        assertEquals("http/host#0A8080/a/", DefConfig.getFileDirByUrl("http://host:8080/a/b.js"));
    }
}

/*
 * Checks that a progress value given to an upload task reaches its ProgressCallback unchanged.
 * execute is overridden to return an empty result, so no upload runs; the test sits in the task's
 * package so it can override that package-level method.
 */
package com.avos.avoscloud;

import static org.junit.Assert.assertEquals;

import com.telnolix.openaccount.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class UploadTaskTest {

    @Test
    public void progressReachesTheTasksCallback() {
        final List<Integer> progress = new ArrayList<Integer>();
        UploadTask task = new UploadTask(new UploadRequest(), null, new ProgressCallback() {
            @Override
            public void onProgress(Integer percentage, AVException e) {
                progress.add(percentage);
            }
        }) {
            @Override
            TaskResult execute() {
                return new TaskResult(null);
            }
        };
        // The assertion follows without idling any looper, so the callback must run inside
        // setProgress itself.
        task.setProgress(40);
        assertEquals(Arrays.asList(40), progress);
    }
}

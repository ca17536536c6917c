/*
 * Upgrade-task builder for the app whose fillTaskMap adds no entries, so any map passed in stays
 * exactly as the caller gave it.
 */
package com.tencent.calvaza.upgrader.app;

import com.tencent.calvaza.upgrader.TaskBuilder;
import com.tencent.calvaza.upgrader.UpgradeTask;

import java.util.Map;

public class AppTaskBuilder extends TaskBuilder {
    public AppTaskBuilder(int fromVersion, int toVersion) {
        super(fromVersion, toVersion);
    }

    @Override
    public void fillTaskMap(final Map<Integer, UpgradeTask> map, int fromVersion) {
    }
}

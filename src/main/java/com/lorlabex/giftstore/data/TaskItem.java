/*
 * Parses the task entries of an activity from a JSON array into one TaskItem per element and logs
 * each parsed probability. parseList is an instance method that builds fresh TaskItem objects, so
 * the receiver's own fields are never filled.
 */
package com.lorlabex.giftstore.data;

import android.text.TextUtils;

import com.lorlabex.tools.KGLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskItem {
    public int activityId;
    public String activityTaskId;
    public String desc;
    public String gotoTarget;
    public int paramX;
    public int process;
    public int status;
    /**
     * Exact decimal probability, set to 0 when probability_val is absent or empty.
     */
    public BigDecimal probability;

    private TaskItem parseItem(JSONObject it) {
        TaskItem taskItem = new TaskItem();
        taskItem.activityId = it.optInt("activity_id");
        taskItem.activityTaskId = it.optString("activity_task_id");
        // If "param_x" is missing or not numeric, paramX defaults to 0.
        taskItem.paramX = it.optInt("param_x");
        taskItem.desc = it.optString("desc");
        taskItem.gotoTarget = it.optString("goto");
        taskItem.status = it.optInt("status");
        taskItem.process = it.optInt("process");
        // A non-empty value that is not a valid decimal makes the BigDecimal constructor throw
        // NumberFormatException, which ends the whole parseList call.
        String probabilityStr = it.optString("probability_val");
        if (!TextUtils.isEmpty(probabilityStr)) {
            taskItem.probability = new BigDecimal(probabilityStr);
        }else {
            taskItem.probability = new BigDecimal(0);
        }
        KGLog.i("[sdk-log-gift-store]",
                taskItem.activityTaskId + " probability_val = " +
                        taskItem.probability.toPlainString());
        return taskItem;
    }

    /**
     * ary must not be null; an empty array gives an empty list, and items keep the array's order.
     */
    public List<TaskItem> parseList(JSONArray ary) {
        List<TaskItem> list = new ArrayList<>();
        for (int i = 0; i<ary.length(); i++
             ) {
            list.add(parseItem(ary.optJSONObject(i)));
        }
        return  list;
    }
}

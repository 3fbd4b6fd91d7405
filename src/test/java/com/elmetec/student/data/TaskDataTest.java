/*
 * Checks the task data layer against the stub server after a real login through DataTest. It
 * covers listing unfinished tasks, opening one, submitting a video address with a message, and
 * paging appraisals and messages. A successful submission moves a task from the unfinished list
 * into the completed works. Refused submissions and deletions return the server's status codes,
 * which the tests compare exactly as given.
 */
package com.elmetec.student.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elmetec.student.bean.Appraisal;
import com.elmetec.student.bean.Task0;
import com.elmetec.student.bean.Task1;
import com.elmetec.student.business.TaskBusiness;
import com.elmetec.student.business.businessImpl.TaskBusinessImpl;
import com.elmetec.student.util.ValueUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskDataTest extends DataTest {

    private TaskBusiness task() {
        return TaskBusinessImpl.getInstance(context());
    }

    @Test
    public void submittingMovesATaskToTheCompletedWorks() throws Exception {
        int id = login("13800000001");
        // With status 0 and page 1 at 10 per page, both of the student's unfinished tasks come
        // back.
        ArrayList<Task0> unfinished = task().getTask0(id, 0, 1, 10);
        assertEquals(2, unfinished.size());
        Task0 free = task().getTaskDetail(unfinished.get(0));
        assertEquals(2, free.getPhrases().size());
        assertEquals("注意左手指法，每天练习十五分钟", free.getRemark());

        // The message is encoded with ValueUtil.convert for sending and read back with decode
        // below, so the round trip checks both directions.
        HashMap<String, String> result = task().submitTask(id, free.getMusId(), free.getTaskId(), "http://127.0.0.1/v.mp4", new ValueUtil().convert("老师好"));
        assertEquals("0", result.get("status"));
        // One task is left unfinished after the submission. The completed list then starts with
        // work 1001, whose messages begin with the one just sent.
        assertEquals(1, task().getTask0(id, 0, 1, 10).size());
        ArrayList<Task1> completed = task().getTask1(id, 1, 10);
        assertEquals("1001", completed.get(0).getTaskId());
        assertEquals("老师好", new ValueUtil().decode(task().getMessageList(1001L, 1, 10).getData().getList().get(0).getContent()));
    }

    @Test
    public void pagingAppraisalsMessagesAndRefusals() throws Exception {
        int id = login("13800000001");
        // At one task per page, page 2 is task 1002 and page 3 is empty, so exactly two unfinished
        // tasks exist before anything is submitted.
        assertEquals("1002", task().getTask0(id, 0, 2, 1).get(0).getTaskId());
        assertEquals(0, task().getTask0(id, 0, 3, 1).size());

        // Appraisals of work 1005; the first has a time frame of 3000. Its message list, at 2 per
        // page, fills the whole first page.
        ArrayList<Appraisal> appraisals = task().getAppraisals(id, 1, "1005");
        assertEquals(3000, (int) appraisals.get(0).getTimeFrame());
        assertEquals(2, task().getMessageList(1005L, 1, 2).getData().getList().size());

        Task0 paid = task().getTask0(id, 0, 2, 1).get(0);
        // Submitting the second unfinished task is refused with status 500108, so it stays in the
        // unfinished list.
        assertEquals("500108", task().submitTask(id, paid.getMusId(), paid.getTaskId(), "u", "").get("status"));
        // Deleting 1001 with kind 1 is refused with 500109. Deleting 1003 with kind 2 succeeds,
        // leaves the kind-1 unfinished list empty, and removes the task from the server.
        assertEquals(500109, task().deleteTask(id, "1001", 1).getCode());
        assertEquals(0, task().deleteTask(id, "1003", 2).getCode());
        assertEquals(0, task().getTask0(id, 1, 1, 10).size());
        assertNull(server.task("1003"));
    }
}

package app.tasks;

import com.zalrelia.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

/**
 * Attaches one file from disk to the list being composed. Files over 10485760 bytes (10 × 1024 ×
 * 1024) are refused with a message instead.
 */
public final class AttachFileTask implements p.a_2 {
    public final File file;
    public final MainActivity activity;
    public final ArrayList attachments;
    public final q.n_2 state;

    public AttachFileTask(File file, MainActivity activity, ArrayList attachments, q.n_2 state) {
        this.file = file;
        this.activity = activity;
        this.attachments = attachments;
        this.state = state;
    }

    @Override
    public final Object a() {
        Set previewKeys = MainActivity.previewKeys;
        File file = this.file;
        long length = file.length();
        MainActivity activity = this.activity;
        if (length > 10485760) {
            activity.showMessage("Too big to attach", TextHelper.concatFour(file.getName(), " is ", MainActivity.formatSize((int) file.length()), ". One file can be up to 10 MB."));
        } else {
            String name = file.getName();
            byte[] bytes;
            try {
                // If reading fails, the file is still attached under its name, with an empty body.
                bytes = n.m_2.p0(file);
            } catch (Exception ignored) {
                bytes = new byte[0];
            }
            MainActivity.addAttachment(activity, name, this.attachments, this.state, bytes);
        }
        return kotlin.Unit.INSTANCE;
    }
}

/*
 * Shows the hosts file in an editor and writes edits back with root. onCreate reads hostsPath into
 * the text field. saveHosts takes the text on the main thread and writes it to a cache file on an
 * IO thread. It then copies that file over hostsPath through a root shell and reports the outcome
 * as a toast.
 */
package com.pelvalix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ShellUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelvalix.R;
import com.pelvalix.constant.PathConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts 编辑：显示系统 hosts 文件，保存时通过 root shell 写回
 */
public class HostsEditorActivity extends AppCompatActivity {
    Logger logger = LoggerFactory.getLogger(HostsEditorActivity.class);

    /**
     * 测试时可指向别的文件，写入只经过 root shell
     */
    static String hostsPath = PathConstants.PATH_HOSTS;

    @BindView(R.id.et_hosts)
    EditText etHosts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hosts_editor);
        ButterKnife.bind(this);
        // 读不到时为 null，显示空白
        String hosts = FileIOUtils.readFile2String(hostsPath);
        etHosts.setText(hosts == null ? "" : hosts);
    }

    /**
     * 保存：先写到缓存文件，再用 root 权限复制过去
     */
    public void saveHosts(View view) {
        // The text is read here, before the work moves to the IO thread.
        final String content = etHosts.getText().toString();
        final String temp = PathUtils.getInternalAppCachePath() + "/hosts";
        // The shell step remounts /system writable, then copies the cache file over hostsPath and
        // sets mode 644. Because of &&, chmod runs only after a successful cp.
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<ShellUtils.CommandResult>() {
            @Override
            public ShellUtils.CommandResult doInBackground() {
                if (!FileIOUtils.writeFileFromString(temp, content)) {
                    // A failed cache write returns code -1 without running any shell command.
                    return new ShellUtils.CommandResult(-1, "", "写缓存文件失败");
                }
                // 系统分区默认只读，先重新挂载为可写
                return ShellUtils.execCmd(new String[]{"mount -o rw,remount /system",
                        String.format("cp %s %s && chmod 644 %s", temp, hostsPath, hostsPath)}, true);
            }

            @Override
            public void onSuccess(ShellUtils.CommandResult result) {
                logger.info("保存hosts: {}", result);
                // Exit code 0 counts as saved. Anything else, including the -1 from a failed cache
                // write, shows failure.
                ToastUtils.showShort(result.result == 0 ? "保存成功" : "保存失败");
            }
        });
    }
}

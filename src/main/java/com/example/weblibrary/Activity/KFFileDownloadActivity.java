/*
 * Shows a file's name and size and downloads it on request into the app's external Downloads
 * folder. initData reads the name, URL and size from the intent, loadData shows them, and the
 * button hands the URL and target path to DownloadUtil with this screen as listener. Progress,
 * success and failure then update the bar, the status line and the button.
 */
package com.example.weblibrary.Activity;

import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.weblibrary.R;

import java.io.File;

import chatui.ChatToolbarActivity;
import util.DownloadUtil;

/**
 * A file offered by the chat page: its name and size, and a button that saves it into the app's
 * download folder. The listener's calls come on OkHttp's thread and reach the views on the main
 * thread.
 */
public class KFFileDownloadActivity extends ChatToolbarActivity implements DownloadUtil.DownloadListener {
    private TextView nameText;
    private TextView sizeText;
    private TextView statusText;
    private ProgressBar progressBar;
    private Button downloadButton;
    private String fileName;
    private String fileUrl;
    private long fileSize;

    @Override
    public int getNavIconRes() {
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.kf_layout_white;
    }

    @Override
    public int getAltLayoutRes() {
        return R.layout.kf_layout_black;
    }

    @Override
    public String getTitleText() {
        return "文件下载";
    }

    @Override
    public void initViews() {
        LinearLayout content = findViewById(R.id.kf_content);
        getLayoutInflater().inflate(R.layout.kf_download, content, true);
        nameText = findViewById(R.id.kf_file_name);
        sizeText = findViewById(R.id.kf_file_size);
        statusText = findViewById(R.id.kf_status);
        progressBar = findViewById(R.id.kf_progress);
        downloadButton = findViewById(R.id.kf_download);
    }

    @Override
    public void initData() {
        fileName = getIntent().getStringExtra("file_name");
        fileUrl = getIntent().getStringExtra("file_url");
        // -1 marks a size the caller did not pass; loadData then leaves the size line empty.
        fileSize = getIntent().getLongExtra("file_size", -1);
    }

    @Override
    public void initListeners() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled from the click until onSuccess or onError re-enables
                // it, so this screen starts one download at a time.
                downloadButton.setEnabled(false);
                statusText.setText("下载中…");
                // The file keeps the intent's name inside the app-specific Downloads directory,
                // which needs no storage permission.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                DownloadUtil.download(fileUrl, file.getPath(), KFFileDownloadActivity.this);
            }
        });
    }

    @Override
    public void loadData() {
        nameText.setText(fileName);
        // A byte count becomes readable text in units such as KB or MB.
        sizeText.setText(fileSize < 0 ? "" : Formatter.formatFileSize(this, fileSize));
    }

    @Override
    public void onProgress(final int progress, long sum) {
        // Views may only be touched on the main thread, so each callback posts its update there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    @Override
    public void onSuccess(final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText("已保存到 " + path);
                downloadButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText("下载失败");
                downloadButton.setEnabled(true);
            }
        });
    }
}

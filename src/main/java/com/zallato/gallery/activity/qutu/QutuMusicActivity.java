/*
 * Lets the user pick a background track, preview it, and download it the first time it is used.
 * The track list is fetched once through the shared request manager, and the entry passed in the
 * "music" extra is shown as selected. A tap either plays the track's local file or queues a
 * download. The download's progress, completion and failure callbacks update the row text and a
 * blocking dialog; completion plays the track if it is still selected. currentId and previousId
 * let a cancelled download roll the selection back, and the chosen track is returned as the result
 * when the matching code event arrives.
 */
package com.zallato.gallery.activity.qutu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.zallato.gallery.R;
import com.zallato.gallery.activity.BaseActivity;
import com.zallato.gallery.adapter.MusicAdapter;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.qutu.Music;
import com.zallato.gallery.entity.qutu.NetMusic;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util2.FileUtils;
import com.zallato.gallery.network.request.GetQutuMusicRequest;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AudioPlayer;
import com.zallato.gallery.util.QutuUtil;
import com.zallato.gallery.view.CommonDialog;
import com.zallato.gallery.view.MyActionbar;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QutuMusicActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, DownloadStatusListener, AudioPlayer.PlayListener {

    /**
     * Id of the highlighted track; it stays 0 when no music extra is passed and nothing has been
     * tapped.
     */
    private int currentId;
    /**
     * The selection held before the latest change, restored when the download dialog's cancel
     * button is pressed.
     */
    private int previousId;
    private List<Music> musicList;
    private Music selectedMusic;
    private MusicAdapter adapter;
    /**
     * Maps download-pool ids to the track being fetched; entries are removed on completion or
     * failure, and a track with an entry is not queued again.
     */
    private Map<Integer, Music> downloadTasks;
    private CommonDialog downloadDialog;

    MyActionbar actionbar;

    ListView list;

    public QutuMusicActivity() {
        musicList = new ArrayList<>();
        downloadTasks = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter starts on the empty musicList; the request result later replaces both.
        adapter = new MusicAdapter(musicList);

        downloadDialog = new CommonDialog.Builder(context)
                .setMessageRes(R.string.qutu_music_down_ing)
                .setPositiveButton(null, null)
                .setNegativeButton(
                        getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancels every tracked download that the pool does not report as
                        // finished, then rolls the selection back to previousId.
                        for (Map.Entry<Integer, Music> entry : downloadTasks.entrySet()) {
                            // status 8: download already finished
                            if (GalleryApplication.getThreadPool().query(entry.getKey()) != 8) {
                                GalleryApplication.getThreadPool().cancel(entry.getKey());
                            }
                        }
                        currentId = previousId;
                        // Looks up the restored id in the adapter's list; if no entry matches,
                        // selectedMusic keeps the track that was last tapped.
                        for (Music music : adapter.getMusics()) {
                            if (music.id == currentId) {
                                selectedMusic = music;
                                break;
                            }
                        }
                        adapter.setSelectedId(currentId);
                        adapter.notifyDataSetChanged();
                    }
                }).create(R.layout.dlg_msg_with_2btn);
        // Outside touches are ignored and the key listener below consumes back, so the dialog
        // closes only through its cancel button or the download callbacks' dismiss calls.
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true swallows the first back press so the dialog stays up; repeats and
                // other keys get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
    }

    void afterViews() {
        // The CountEvent and CodeEvent handlers below react only to this same value 45.
        actionbar.setMode(45, getString(R.string.qutu_edit_music));

        Music music = (Music) getIntent().getSerializableExtra("music");
        AppLogger.logDebug("QutuMusicActivity:", music + "");
        // A passed-in track seeds both ids, so cancelling the very first download reverts to it.
        if (music != null) {
            selectedMusic = music;
            currentId = music.id;
            previousId = music.id;
            adapter.setSelectedId(currentId);
        }
        list.setAdapter(adapter);

        GetQutuMusicRequest request = new GetQutuMusicRequest();
        GalleryApplication.getInstance2().getSpiceManager().execute(request, request.getCacheKey(),
                -1L, new RequestListener<NetMusic>() {

                    @Override
                    public void onRequestSuccess(NetMusic netMusic) {
                        handleMusicResponse(netMusic);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        AppLogger.logDebug("QutuMusicActivity:",
                                "onRequestFailure:" + spiceException);
                    }

                    public void handleMusicResponse(NetMusic netMusic) {
                        AppLogger.logDebug("QutuMusicActivity:",
                                "onRequestSuccess:" + netMusic);
                        // The field and the adapter both switch to the response list, so
                        // onDownloadComplete later searches the fetched tracks; on failure only a
                        // log line is written and the list stays empty.
                        musicList = netMusic.data;
                        adapter.setMusics(netMusic.data);
                        adapter.notifyDataSetChanged();
                    }
                });
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops preview playback whenever the screen leaves the foreground.
        AudioPlayer.getInstance().stop();
        MobclickAgent.onPause(this);
    }

    public void onEvent(Events.CountEvent event) {
        if (event.getCount() == 45) {
            finish();
        }
    }

    public void onEvent(Events.CodeEvent event) {
        if (event.getCode() == 45) {
            Intent intent = new Intent();
            // selectedMusic is null here if nothing was passed in or tapped.
            intent.putExtra("music", selectedMusic);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedMusic = (Music) adapter.getItem(position);
        File musicFile = QutuUtil.musicFile(selectedMusic.digest);
        // Tapping the current track again leaves previousId alone. Example: with id 3 selected,
        // tapping 7 sets previousId to 3 and currentId to 7, and a cancel returns to 3.
        if (currentId != selectedMusic.id) {
            previousId = currentId;
            currentId = selectedMusic.id;
            adapter.setSelectedId(currentId);
            adapter.notifyDataSetChanged();
        }
        AppLogger.logDebug("QutuMusicActivity:", "musicFile:" + musicFile
                + ":audio:" + selectedMusic.audio);
        // A file named by the track's digest is treated as already downloaded and played directly.
        if (musicFile.exists()) {
            AudioPlayer.getInstance().play(musicFile.toString(), this);
        } else {
            // containsValue compares with Music.equals, so a track that is already downloading is
            // not queued twice and does not reopen the dialog.
            if (!downloadTasks.containsValue(selectedMusic)) {
                downloadDialog.show();
                int downId = GalleryApplication.getThreadPool().add(
                        new DownloadRequest(Uri.parse(selectedMusic.audio))
                                .setDestinationURI(Uri.fromFile(musicFile))
                                .setPriority(DownloadRequest.Priority.HIGH)
                                .setDownloadListener(this));
                downloadTasks.put(downId, selectedMusic);
            }
        }
    }

    @Override
    public void onDownloadComplete(int downloadId) {
        AppLogger.logDebug("QutuMusicActivity:", "onDownloadComplete:" + downloadId);
        // Removing the entry makes any later progress events for this id be ignored.
        Music music = downloadTasks.remove(downloadId);
        for (Music music1 : adapter.getMusics()) {
            if (music.id == music1.id) {
                music1.downLoadText = "";
                break;
            }
        }
        adapter.notifyDataSetChanged();

        // Plays only if the user has not moved to another track while the download ran, looking up
        // the file by the entry in musicList.
        if (music.id == currentId) {
            for (Music music1 : musicList) {
                if (music1.id == music.id) {
                    File musicFile = QutuUtil.musicFile(music1.digest);
                    AudioPlayer.getInstance().play(musicFile.toString(), this);
                    break;
                }
            }
        }
        // The dialog closes on any completion, even if other tracked downloads are still running.
        downloadDialog.dismiss();
    }

    @Override
    public void onDownloadFailed(int downloadId, int errorCode, String errorMessage) {
        AppLogger.logDebug("QutuMusicActivity:", "onDownloadFailed:" + downloadId
                + ":errorCode:" + errorCode + ":errorMessage:" + errorMessage);
        Music music = downloadTasks.remove(downloadId);
        for (Music music1 : adapter.getMusics()) {
            if (music.id == music1.id) {
                // Marks the row as failed and deletes the target file, so the exists check in
                // onItemClick will not treat it as downloaded on the next tap.
                music1.downLoadText = getString(R.string.qutu_down_fail);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        GalleryApplication.getInstance2().showToast(
                getString(R.string.qutu_down_fail_byname, music.name));
        FileUtils.deleteRecursively(QutuUtil.musicFile(music.digest).toString());
        downloadDialog.dismiss();
    }

    @Override
    public void onProgress(int downloadId, long totalBytes, int progress) {
        AppLogger.logDebug("QutuMusicActivity:",
                "onProgress:" + downloadId + ":progress:" + progress);
        // Uses get, not remove, because the task stays tracked until completion or failure; ids
        // that are no longer tracked are skipped.
        Music music = downloadTasks.get(downloadId);
        if (music != null) {
            for (Music music1 : adapter.getMusics()) {
                if (music.id == music1.id) {
                    // Example: progress 37 puts "37%" in the row and the progress string formatted
                    // with 37, followed by %, in the dialog; the dialog shows whichever tracked
                    // download reported last.
                    music1.downLoadText = progress + "%";
                    downloadDialog.setMessage(getString(R.string.qutu_res_downlading,
                            String.valueOf(progress)) + "%");
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayComplete(String file) {
        AppLogger.logDebug("QutuMusicActivity:", "onPlayComplete:" + file);
    }

    @Override
    public void onPlayStart(String file) {
        AppLogger.logDebug("QutuMusicActivity:", "onPlay:" + file);
    }
}

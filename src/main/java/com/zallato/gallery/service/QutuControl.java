/*
 * Holds the qutu currently being edited or played and drives its playback. One instance is kept
 * and registered on the EventBus, where each PageEvent sets playStatus. play starts, pauses or
 * resumes the NQutu player and background music according to that status, and onPlayComplete
 * restarts the music while the status is 1. Editing calls write the qutu's XML through the async
 * writer, and lookup methods walk describe.frames for subtitles and image paths. setQutu (or
 * openQutu) must run before most methods, because they dereference qutu.
 */
package com.zallato.gallery.service;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zallato.gallery.NQutu;
import com.zallato.gallery.activity.qutu.QutuOneActivity_;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.media.PhotoMetadata;
import com.zallato.gallery.entity.qutu.Frame;
import com.zallato.gallery.entity.qutu.Galerie;
import com.zallato.gallery.entity.qutu.Qutu;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AudioPlayer;
import com.zallato.gallery.util.QutuUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class QutuControl implements AudioPlayer.PlayListener {
    private static QutuControl instance;
    private QutuXmlWriter player;
    private Qutu qutu;
    private NQutu qutuPlayer;
    /**
     * Holds the last page value from a PageEvent. It starts at 0, which play treats as a fresh
     * start.
     */
    private int playStatus;
    private ArrayList<PhotoMetadata> photos = new ArrayList<>();

    QutuControl() {
        player = AsyncQutuXmlWriter.getInstance(GalleryApplication.getAppContext());
        qutuPlayer = new NQutu();
    }

    public static QutuControl getInstance() {
        if (instance == null) {
            instance = new QutuControl();
            // Registration happens when the instance is created, so onEvent receives PageEvents
            // from then on.
            if (!EventBus.getDefault().isRegistered(instance)) {
                EventBus.getDefault().register(instance);
            }
        }
        return instance;
    }

    public ArrayList<PhotoMetadata> getPhotos() {
        return photos;
    }

    public void setQutu(Qutu qutu) {
        this.qutu = qutu;
    }

    /**
     * Writes only when no XML file exists yet. An empty name is first replaced by the current time
     * in milliseconds plus ".xml", and that name is stored on the qutu so later updates target the
     * same file.
     */
    public void saveXml() {
        if (!isXmlValid(qutu.xmlName)) {
            if (TextUtils.isEmpty(qutu.xmlName)) {
                qutu.xmlName = String.valueOf(System.currentTimeMillis()) + ".xml";
            }
            player.writeQutuXml(qutu, QutuUtil.userFile(qutu.xmlName));
        }
    }

    /**
     * True only for a non-empty name whose user file exists; QutuDatabase uses this check to drop
     * entries that have no file.
     */
    public static boolean isXmlValid(String xml_path) {
        return !TextUtils.isEmpty(xml_path) && QutuUtil.hasUserFile(xml_path);
    }

    public void updateFrame(Frame frame) {
        player.updateFrame(QutuUtil.userFile(qutu.xmlName), frame);
    }

    public void saveDescribe() {
        player.updateFrames(QutuUtil.userFile(qutu.xmlName), qutu.describe, qutu.shape.digest);
    }

    public void saveDescribeTo(String path) {
        player.extractTemplate(path);
    }

    public Qutu getQutu() {
        return qutu;
    }

    public void loadPhotos(Qutu qutu) {
        photos.clear();
        // Collects images in frame order and then gallery order, skipping galleries that have no
        // image.
        for (Frame frame : qutu.describe.frames) {
            for (Galerie g : frame.galerie) {
                if (g.image != null) {
                    photos.add(g.image);
                }
            }
        }
    }

    public void setPhotos(List<PhotoMetadata> ps) {
        photos.clear();
        photos.addAll(ps);
    }

    public String getSubtitle(int index) {
        String result = "";
        for (Frame frame : qutu.describe.frames) {
            // The first frame whose range contains the index wins; if no frame matches, the result
            // is an empty string.
            if (frame.inThisFrame(index)) {
                result = frame.subtitle.text;
                break;
            }
        }
        return result;
    }

    public boolean hasGalerie(int galerieId) {
        boolean result = false;
        for (Frame frame : qutu.describe.frames) {
            for (Galerie galerie : frame.galerie) {
                if (galerie.id == galerieId) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public String getSwfImagePath(int id) {
        // Template images are stored in a directory named by the shape digest, with one file per
        // id.
        String result = new File(QutuUtil.templateFile(qutu.shape.digest),String.valueOf(id)).toString();
        AppLogger.logDebug("QutuControl:","getSwfImgById:"+id+"::"+result);
        return result;
    }

    /**
     * Resolves a gallery id to the user file of its image. An empty gallery in the last frame
     * borrows the last image found by scanning that frame backwards; for example, when
     * endFrameIndex is 5, the last frame is index 4. An empty gallery in any other frame, or an
     * unknown id, gives an empty string.
     */
    public String getUserImagePath(int id) {
        String result = "";
        for (Frame frame : qutu.describe.frames) {
            for (Galerie galerie : frame.galerie) {
                if (galerie.id == id) {
                    PhotoMetadata image = null;
                    if (galerie.image != null) {//有图
                        image = galerie.image;
                        result = QutuUtil.userFile(image.digest).toString();
                    } else {//没有图
                        if (qutu.describe.endFrameIndex-1 == frame.index) {//最后一张 重复上一张
                            for (int i = frame.galerie.size() - 1; i >= 0; i--) {
                                if (frame.galerie.get(i).image != null) {
                                    image = frame.galerie.get(i).image;
                                    AppLogger.logDebug("QutuControl:", "repeatPhoto:" + frame.galerie.get(i).id);
                                    break;
                                }
                            }
                            if (image != null) {
                                result = QutuUtil.userFile(image.digest).toString();
                            }
                        }
                    }
                    break;
                }
            }
        }
        AppLogger.logDebug("QutuControl:", "getUserImgById:" + "id:" + id + "::path:" + result);
        return result;
    }

    public void play() {
        AppLogger.logDebug("QutuControl:", "playStatus:" + playStatus);
        // Status 0 starts playing the qutu's XML file together with its background music. Statuses
        // 1 and 2 both call PausePlay, and status 2 also resumes the paused audio.
        switch (playStatus) {
            case 0: {
                String xml = QutuUtil.userFile(qutu.xmlName).toString();
                AppLogger.logDebug("QutuControl:", "path:" + xml);
                qutuPlayer.StartPlay(xml);
                AudioPlayer.getInstance().play(QutuUtil.musicFile(getQutu().background_music.digest).toString(), this, true);
                break;
            }
            case 1:
                qutuPlayer.PausePlay();
                break;
            case 2://pause->resume
                qutuPlayer.PausePlay();
                AudioPlayer.getInstance().resume();
                break;
        }
    }

    public void onEvent(Events.PageEvent event) {
        playStatus = event.page;
        // playStatus takes the page value first, so later calls to play and stop see it. Page 0
        // stops the audio and page 2 pauses it; any other page only changes the status.
        switch (event.page) {
            case 0:
                AudioPlayer.getInstance().stop();
                break;
            case 2:
                AudioPlayer.getInstance().pause();
                break;
        }
    }

    public void setListener(NQutu.Listener listener) {
        qutuPlayer.setListener(listener);
    }

    public void stop() {
        // This does not reset playStatus; the next PageEvent changes it.
        if (playStatus != 0) {//状态不是停止的话，需要调用stop restart
            qutuPlayer.StopPlay();
        }
    }
    /**
     * Sets the shared qutu and its photo list before starting the activity, so the activity can
     * read both from the singleton.
     */
    public static void openQutu(Qutu qutu, Activity activity) {
        QutuControl.getInstance().setQutu(qutu);
        QutuControl.getInstance().loadPhotos(qutu);
        Intent intent = new Intent();
        intent.setClass(activity, QutuOneActivity_.class);
        activity.startActivity(intent);
    }

    @Override
    public void onPlayComplete(String path) {
        AppLogger.logDebug("QutuControl:", playStatus + "：onPlayComplete:" + path);
        //不停播放
        if (playStatus == 1) {
            AudioPlayer.getInstance().play(QutuUtil.musicFile(getQutu().background_music.digest).toString(), this, true);
        }
    }

    @Override
    public void onPlayStart(String path) {
        AppLogger.logDebug("QutuControl:", "onPlay:" + path);
    }
}

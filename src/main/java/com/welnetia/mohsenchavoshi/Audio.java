package com.welnetia.mohsenchavoshi;

/**
 * One audio of the web service's list. audio is the URL that is streamed, thumbnail the URL that
 * is downloaded, and cachedThumbnail the path of the downloaded file.
 */
public class Audio {

    private int id;
    private String title, audio, thumbnail, cachedThumbnail;
    private boolean download, playing, bigger;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getCachedThumbnail() {
        return cachedThumbnail;
    }

    public void setCachedThumbnail(String cachedThumbnail) {
        this.cachedThumbnail = cachedThumbnail;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setBigger(boolean bigger) {
        this.bigger = bigger;
    }
}

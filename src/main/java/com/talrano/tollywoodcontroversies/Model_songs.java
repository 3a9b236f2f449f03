package com.talrano.tollywoodcontroversies;

/**
 * One entry of the videos.php answer: its title, its thumbnail path and its video id.
 */
public class Model_songs {
    String song_name, images, url;

    public String getSong_name() {
        return song_name;
    }

    public void setSong_name(String song_name) {
        this.song_name = song_name;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

package com.blogspot.galdania.musicfolderplayer;

interface IMediaPlaybackService {
    boolean isPlaying();
}

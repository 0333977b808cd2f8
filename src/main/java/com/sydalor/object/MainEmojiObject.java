package com.sydalor.object;

/**
 * One sticker pack tile, or one sticker of a pack, in the chat sticker picker. Built in code,
 * not parsed.
 */
public class MainEmojiObject {

    public int resid;
    public boolean IsSelected;
    public int foldername;
    public String StickerId;
    public int stickersize;
}

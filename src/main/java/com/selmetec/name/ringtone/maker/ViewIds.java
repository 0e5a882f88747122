/*
 * Gives the screens int constants for layout view ids. Each field copies the R.id value of the
 * same name, so comparing a view's getId() with either one gives the same answer, and any change
 * of id belongs in the layout, not here.
 */
package com.selmetec.name.ringtone.maker;

/**
 * View ids under the names the screens look them up by. Each equals R.id of the same name.
 */
public final class ViewIds {
    /**
     * btnPreview and btn_preview further down copy two differently named R.id entries, so they
     * hold different ids and one cannot be used to find the other's view; the same holds for
     * ivRemoveQuote and iv_remove_quote, ivSpeak and iv_speak, llRecord and ll_record, and
     * tvAddQuote and tv_add_quote.
     */
    public static final int btnPreview = R.id.btnPreview;
    public static final int btn_create = R.id.btn_create;
    public static final int btn_language = R.id.btn_language;
    public static final int btn_next = R.id.btn_next;
    public static final int btn_preview = R.id.btn_preview;
    public static final int btn_rate_now = R.id.btn_rate_now;
    public static final int card_quote = R.id.card_quote;
    public static final int img_mic = R.id.img_mic;
    public static final int img_privacy_policy = R.id.img_privacy_policy;
    public static final int img_rate = R.id.img_rate;
    public static final int img_share = R.id.img_share;
    public static final int ivRemoveQuote = R.id.ivRemoveQuote;
    public static final int ivSpeak = R.id.ivSpeak;
    public static final int iv_cancel = R.id.iv_cancel;
    public static final int iv_play_quote = R.id.iv_play_quote;
    public static final int iv_remove_quote = R.id.iv_remove_quote;
    public static final int iv_speak = R.id.iv_speak;
    /**
     * The layout_ ids below name separate views; a screen that looks one up gets null from
     * findViewById when its current layout holds no view with that id.
     */
    public static final int layout_created_ringtones = R.id.layout_created_ringtones;
    public static final int layout_edit_ringtone = R.id.layout_edit_ringtone;
    public static final int layout_name_ringtone = R.id.layout_name_ringtone;
    public static final int layout_quotes_ringtone = R.id.layout_quotes_ringtone;
    public static final int layout_record_ringtone = R.id.layout_record_ringtone;
    public static final int llRecord = R.id.llRecord;
    public static final int ll_add_new_container = R.id.ll_add_new_container;
    public static final int ll_record = R.id.ll_record;
    public static final int rl_choose_quote = R.id.rl_choose_quote;
    public static final int rl_record_quote = R.id.rl_record_quote;
    public static final int rv_language = R.id.rv_language;
    public static final int rv_name_ringtone = R.id.rv_name_ringtone;
    public static final int rv_postfix = R.id.rv_postfix;
    public static final int rv_quote_ringtone = R.id.rv_quote_ringtone;
    public static final int rv_quotes = R.id.rv_quotes;
    public static final int tabLayout = R.id.tabLayout;
    public static final int tvAddQuote = R.id.tvAddQuote;
    public static final int tv_add_quote = R.id.tv_add_quote;
    public static final int tv_close = R.id.tv_close;
    public static final int tv_no_ringtone = R.id.tv_no_ringtone;
    public static final int tv_quote = R.id.tv_quote;
    public static final int txt_cancel = R.id.txt_cancel;
    public static final int txt_create = R.id.txt_create;
    public static final int txt_filename = R.id.txt_filename;
    public static final int txt_selected_postfix = R.id.txt_selected_postfix;
    public static final int viewPager = R.id.viewPager;
}

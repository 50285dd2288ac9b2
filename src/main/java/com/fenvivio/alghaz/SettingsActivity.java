/*
 * Lets the player change preferences kept in Store and rebuilds the whole screen after every
 * change. Each control writes its new value to Store first and reads it back. Based on that new
 * value it picks a toggle cue, speaks it through Ui.speak and then calls render, so every label
 * shows the stored state. The player name and the progress reset go through an AlertDialog, and
 * only its positive button changes anything. Sounds come from the shared Sfx instance, whose
 * master volume is pushed from Store at the start of each render.
 */
package com.fenvivio.alghaz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

/** Settings: sound volume, game speech, vibration, player name, timed rounds, spoken countdown,
 *  and a confirmed progress reset. Every control speaks on press. */
public class SettingsActivity extends Activity {
    /**
     * Assigned in onCreate before the first render; every listener reads and writes settings
     * through it.
     */
    private Store store;
    private android.widget.LinearLayout column;

    /**
     * Store must be fetched before render runs, because render reads from it right away.
     */
    @Override protected void onCreate(Bundle b) { super.onCreate(b); store = Store.get(this); render(); }

    private void render() {
        final Sfx sfx = Sfx.get(this);
        // Syncs the Sfx master volume with the stored value on every build, including the first
        // time the screen opens.
        sfx.setVolumePercent(store.sfxVolume());
        // column is reassigned on every render, and all controls below are added to this new
        // column.
        column = Ui.root(this, "الإعدادات", null);

        TextView vol = Ui.text(this, "مستوى صوت المؤثرات: " + Num.words(store.sfxVolume()) + " من مئة", 18, 0xFFFFE9A8);
        vol.setFocusable(true);
        vol.setContentDescription("مستوى صوت المؤثرات " + Num.words(store.sfxVolume()) + " من مئة");
        column.addView(vol);
        android.widget.LinearLayout row = new android.widget.LinearLayout(this);
        row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        row.setLayoutDirection(android.view.View.LAYOUT_DIRECTION_RTL);
        row.addView(Ui.smallButton(this, "علي الصوت", "زود الصوت", new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) {
                // Steps of ten, capped at 100; for example 95 becomes 105, which is capped to 100,
                // and 100 stays 100. The volume is set on Sfx before the cue plays so the cue uses
                // the new level.
                int nv = Math.min(100, store.sfxVolume() + 10); store.setSfxVolume(nv);
                Sfx.get(SettingsActivity.this).setVolumePercent(nv); Sfx.get(SettingsActivity.this).play("toggle_on");
                Ui.speak(v, "الصوت بقى " + Num.words(nv)); render();
            }}));
        row.addView(Ui.smallButton(this, "وطّي الصوت", "قلل الصوت", new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) {
                // Floors at zero; for example 5 becomes 0. At 0, Sfx.play returns before playing
                // because the scaled volume is not above zero, so this cue is silent.
                int nv = Math.max(0, store.sfxVolume() - 10); store.setSfxVolume(nv);
                Sfx.get(SettingsActivity.this).setVolumePercent(nv); Sfx.get(SettingsActivity.this).play("toggle_off");
                Ui.speak(v, "الصوت بقى " + Num.words(nv)); render();
            }}));
        column.addView(row);
        column.addView(Ui.button(this, "كلام اللعبة: " + (store.speechOn() ? "مفتوح" : "مقفول"),
                "تشغيل أو إيقاف أصوات الكلام في اللعبة", new android.view.View.OnClickListener() {
            // The toggle is flipped first, so the cue and the spoken text both reflect the new
            // state, not the old one.
            @Override public void onClick(android.view.View v) { store.setSpeechOn(!store.speechOn()); Sfx.get(SettingsActivity.this).play(store.speechOn()?"toggle_on":"toggle_off");
                Ui.speak(v, store.speechOn() ? "كلام اللعبة مفتوح" : "كلام اللعبة مقفول"); render(); }}));
        column.addView(Ui.button(this, "الاهتزاز: " + (store.vibrateOn() ? "مفتوح" : "مقفول"),
                "تشغيل أو إيقاف الاهتزاز", new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) { store.setVibrateOn(!store.vibrateOn()); Sfx.get(SettingsActivity.this).play(store.vibrateOn()?"toggle_on":"toggle_off");
                Ui.speak(v, store.vibrateOn() ? "الاهتزاز مفتوح" : "الاهتزاز مقفول"); render(); }}));
        // An empty stored name shows a placeholder instead of a blank label.
        column.addView(Ui.button(this, "اسم اللاعب: " + (store.playerName().length()==0 ? "مش متسجل" : store.playerName()),
                "تغيير اسم اللاعب", new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) {
                // Prefilled with the current name and limited to one line for editing.
                final android.widget.EditText e = new android.widget.EditText(SettingsActivity.this);
                e.setText(store.playerName()); e.setTextSize(20); e.setSingleLine(true);
                e.setTextDirection(android.view.View.TEXT_DIRECTION_RTL); e.setContentDescription("اسم اللاعب");
                new AlertDialog.Builder(SettingsActivity.this).setTitle("اسم اللاعب").setView(e)
                        .setPositiveButton("حفظ", new DialogInterface.OnClickListener() { public void onClick(DialogInterface d, int i) {
                            // Saves the text exactly as typed, including an empty string, which
                            // the label then shows as the placeholder. Cancel has no listener, so
                            // it only closes the dialog.
                            store.setPlayerName(e.getText().toString()); Sfx.get(SettingsActivity.this).play("bell"); render(); }})
                        .setNegativeButton("إلغاء", null).show(); }}));
        column.addView(Ui.button(this, "جولات بالوقت: " + (store.timedRounds() ? "مفتوحة" : "مقفولة"),
                "تشغيل أو إيقاف المؤقت في الجولات", new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) { store.setTimedRounds(!store.timedRounds()); Sfx.get(SettingsActivity.this).play(store.timedRounds()?"toggle_on":"toggle_off");
                Ui.speak(v, store.timedRounds() ? "الجولات بالوقت مفتوحة" : "الجولات بالوقت مقفولة"); render(); }}));
        column.addView(Ui.button(this, "عد تنازلي بالصوت: " + (store.countdownOn() ? "مفتوح" : "مقفول"),
                "تشغيل أو إيقاف العد التنازلي الصوتي في آخر عشر ثوان", new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) { store.setCountdownOn(!store.countdownOn()); Sfx.get(SettingsActivity.this).play(store.countdownOn()?"toggle_on":"toggle_off");
                Ui.speak(v, store.countdownOn() ? "العد التنازلي مفتوح" : "العد التنازلي مقفول"); render(); }}));
        column.addView(Ui.button(this, "إعادة ضبط التقدم", "يمسح كل التقدم والإحصائيات", new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) {
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle("إعادة الضبط").setMessage("هل تريد مسح كل التقدم والعملات والإنجازات؟ مش هينفع ترجع.")
                        .setPositiveButton("نعم، امسح", new DialogInterface.OnClickListener() { public void onClick(DialogInterface d, int i) {
                            // Store is cleared only after confirmation; the rerender then shows
                            // the reset values and pushes the stored volume to Sfx again.
                            store.resetAll(); Sfx.get(SettingsActivity.this).play("whoosh"); render(); }})
                        .setNegativeButton("لا", new DialogInterface.OnClickListener() { public void onClick(DialogInterface d, int i) { Sfx.get(SettingsActivity.this).play("click"); }}).show();
            }}));
        // Uses the Sfx captured at the start of render, which is the same shared instance Sfx.get
        // returns.
        column.addView(Ui.button(this, "رجوع", "ارجع للقائمة", new android.view.View.OnClickListener() { public void onClick(android.view.View v){ sfx.play("back"); finish(); }}));
    }

    /**
     * Matches the on-screen back button: plays the back cue and closes the activity.
     */
    @Override public void onBackPressed() { Sfx.get(this).play("back"); finish(); }
}

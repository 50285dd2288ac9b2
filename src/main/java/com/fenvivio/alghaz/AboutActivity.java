/*
 * Shows an about screen made of description paragraphs, each focusable for the screen reader,
 * followed by a WhatsApp contact button and a back button. The first paragraph builds its riddle
 * and level counts from Bank's constants, spelled out with Num.words, so changing those constants
 * changes the text. The single Sfx instance fetched at the start is shared by both button
 * listeners. Both the back button and the system back key play the "back" sound before finish.
 */
package com.fenvivio.alghaz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * "About the game" screen: a few description paragraphs, plus a button that
 * opens the developer's WhatsApp chat via an https://wa.me intent.
 */
public class AboutActivity extends Activity {

    /**
     * Digits only, appended directly after the wa.me path to form the chat URL.
     */
    private static final String WHATSAPP = "201234567890";

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        // Kept in a local that is never reassigned, so the anonymous listeners below can capture
        // it.
        Sfx sfx = Sfx.get(this);
        LinearLayout root = Ui.root(this, "حول اللعبة", null);
        String[] paras = {
            "ألغاز العباقرة لعبة ألغاز عربية فيها " + Num.words(Bank.TOTAL_RIDDLES) + " لغز حقيقي، مقسمة على " + Num.words(Bank.TOTAL_LEVELS) + " مستوى.",
            "كل مستوى عشرة ألغاز، وكل ما تطلع في المستوى بيبقى أصعب شوية من اللي قبله، ومحتاج إجابات صحيحة أكتر عشان تفتح اللي بعده.",
            "كل إجابة صحيحة بتكسبك عملات وخبرة. الخبرة بتفتحلك مستويات جديدة، والعملات بتشتري بيها مساعدات من المتجر.",
            "في أربع مساعدات: حذف إجابتين، رأي الجمهور، تغيير السؤال، والاتصال بصديق. كل مساعدة متاحة لك مرة مجاناً في كل دور، ولو عايز زيادة اشتريها من المتجر.",
            "في كمان عجلة حظ تلفها كل اثنتي عشرة ساعة، ومكافأة تسجيل دخول يومية، وتحديات يومية، وقائمة إنجازات كبيرة على خمس درجات صعوبة.",
            "كل زرار وكل شاشة متصممة عشان تشتغل مع قارئ الشاشة، وكل إجراء ليه صوته الخاص.",
            "اللعبة بتشتغل من غير إنترنت.",
            "تحت في آخر الشاشة دي فيه زر تواصل مع المطور عبر واتساب، تقدر تكلمني منه في أي ميزة عايزها أو أي استفسار.",
            "تطوير سامي فؤاد."
        };
        for (String p : paras) {
            TextView tv = Ui.text(this, p, 17, 0xFFFFFFFF);
            tv.setFocusable(true); // every paragraph is reachable by the screen reader
            // Padding is converted from dp, so spacing stays the same across screen densities.
            tv.setPadding(Ui.dp(this, 6), Ui.dp(this, 10), Ui.dp(this, 6), Ui.dp(this, 10));
            root.addView(tv);
        }
        root.addView(Ui.button(this, "تواصل مع المطور عبر واتساب", "يفتح محادثة واتساب مع المطور على الرقم زيرو واحد اتنين ثلاثة أربعة خمسة ستة سبعة ثمانية تسعة زيرو", new View.OnClickListener() {
            @Override public void onClick(View v) {
                sfx.play("open");
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // URL. Catching it here speaks a notice instead of crashing the screen.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://wa.me/" + WHATSAPP));
                    startActivity(i);
                } catch (Exception e) {
                    Ui.speak(v, "واتساب مش متاح على الجهاز");
                }
            }
        }));
        root.addView(Ui.button(this, "رجوع", "ارجع للقائمة", new View.OnClickListener() {
            @Override public void onClick(View v) { sfx.play("back"); finish(); }
        }));
        // Plays the opening sound once the whole layout has been added.
        sfx.play("open");
    }

    /**
     * Handles the system back key the same way as the back button, so both paths sound alike.
     */
    @Override public void onBackPressed() { Sfx.get(this).play("back"); finish(); }
}

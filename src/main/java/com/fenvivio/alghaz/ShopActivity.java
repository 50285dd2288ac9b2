/*
 * Sells four helpers for coins and shows the balance and the count owned of each. Each slot's
 * inventory key, label and price sit at the same index in three parallel arrays. render builds one
 * label and one buy button per slot. A purchase checks the balance, deducts the price, adds one to
 * that slot's inventory and then rebuilds the screen.
 */
package com.fenvivio.alghaz;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shop: four helpers (remove two answers, audience, change question, call a friend), bought
 *  with coins. Each purchase adds one to the matching inventory count. */
public class ShopActivity extends Activity {
    private Store store;
    /**
     * KEYS, NAMES and PRICES must stay aligned by index. The loop in render is fixed at four
     * entries, so adding a helper also means changing that bound.
     */
    private static final String[] KEYS = { "remove", "audience", "change", "friend" };
    private static final String[] NAMES = { "حذف إجابتين", "رأي الجمهور", "تغيير السؤال", "الاتصال بصديق" };
    private static final int[] PRICES = { 250, 300, 350, 400 };
    private android.widget.LinearLayout column;
    @Override protected void onCreate(Bundle b) { super.onCreate(b); store = Store.get(this); render(); }
    private void render() {
        final Sfx sfx = Sfx.get(this);
        column = Ui.root(this, "المتجر", "اشتري مساعدات زيادة بالعملات اللي كسبتها");
        TextView coins = Ui.text(this, "عملاتك: " + Num.words(store.coins()), 20, 0xFFFFC53D);
        coins.setContentDescription("عملاتك " + Num.words(store.coins())); coins.setFocusable(true); column.addView(coins);
        for (int i = 0; i < 4; i++) {
            // A final copy of the index, so each button's listener keeps its own slot.
            final int slot = i;
            TextView lab = Ui.text(this, NAMES[i] + " — السعر " + Num.words(PRICES[i]) + " عملة — عندك " + Num.words(store.inv(KEYS[i])), 17, 0xFFFFFFFF);
            lab.setContentDescription(NAMES[i] + "، السعر " + Num.words(PRICES[i]) + " عملة، عندك " + Num.words(store.inv(KEYS[i])));
            lab.setFocusable(true); column.addView(lab);
            column.addView(Ui.button(this, "اشتري " + NAMES[i], "شراء " + NAMES[i] + " بسعر " + Num.words(PRICES[i]) + " عملة",
                    new android.view.View.OnClickListener() { public void onClick(android.view.View v) {
                        // The check uses less-than, so a balance exactly equal to the price is
                        // enough. On failure nothing is stored. For example, with 100 coins and a
                        // price of 250, it speaks a shortfall of 150.
                        if (store.coins() < PRICES[slot]) { sfx.play("wrong"); Ui.speak(v, "معكش عملات كفاية. محتاج " + Num.words(PRICES[slot] - store.coins()) + " عملة زيادة"); return; }
                        // The coins are deducted before the item is added, and each purchase adds
                        // exactly one.
                        store.setCoins(store.coins() - PRICES[slot]); store.addInv(KEYS[slot], 1);
                        sfx.play("purchase"); Ui.speak(v, "اشتريت " + NAMES[slot] + ". عندك دلوقتي " + Num.words(store.inv(KEYS[slot])));
                        // Rebuilds the screen so the coin total and the owned counts show the new
                        // stored values.
                        render(); } }));
        }
        column.addView(Ui.button(this, "رجوع", "ارجع للقائمة", new android.view.View.OnClickListener() { public void onClick(android.view.View v){ sfx.play("back"); finish(); }}));
    }
    @Override public void onBackPressed() { Sfx.get(this).play("back"); finish(); }
}

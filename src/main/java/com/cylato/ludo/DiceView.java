/*
 * Shows a six-sided die face image and keeps the face value it was last given.
 */
package com.cylato.ludo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

public class DiceView extends ImageView {

    private Random random = new Random();
    private int number;

    public DiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.dice_empty);
    }

    /**
     * nextInt(6) yields 0 to 5, so the face is 1 to 6.
     */
    public void roll() {
        setNumber(random.nextInt(6) + 1);
    }


    public int getNumber() {
        return number;
    }


    /**
     * 0 shows the empty face; a value outside 0 to 6 is still stored and returned by getNumber but
     * leaves the image unchanged, so setNumber(7) keeps the old picture.
     */
    public void setNumber(int number) {
        this.number = number;
        int resId;
        switch (this.number) {
            case 0:
                resId = R.drawable.dice_empty;
                break;
            case 1:
                resId = R.drawable.dice_1;
                break;
            case 2:
                resId = R.drawable.dice_2;
                break;
            case 3:
                resId = R.drawable.dice_3;
                break;
            case 4:
                resId = R.drawable.dice_4;
                break;
            case 5:
                resId = R.drawable.dice_5;
                break;
            case 6:
                resId = R.drawable.dice_6;
                break;
            default:
                return;
        }
        setImageResource(resId);
    }
}

/*
 * Holds a changeable copy of a Play Games achievement: its type, unlocked state, last-update time
 * and step counts. setPercentage moves progress forward from a percentage and reports whether
 * anything changed. AchievementString formats the current state as a comma-separated record: id,
 * percent, unlocked flag and local time.
 */
package com.briviria.gpglib.internal;

import com.google.android.gms.games.achievement.Achievement;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GPGAchievement {

    private boolean mIsStandard;
    private boolean mIsUnlocked;
    private long mLastUpdatedTimeStamp;
    private int mTotalStep;
    private int mCurrentStep;

    public GPGAchievement(Achievement achievement)
    {
        // Steps are read only for incremental achievements that are still locked; otherwise both
        // stay 0, and AchievementString reports an unlocked achievement as 100.
        this.mIsStandard = achievement.getType() == Achievement.TYPE_STANDARD;

        this.mIsUnlocked = (achievement.getState() == Achievement.STATE_UNLOCKED);

        this.mLastUpdatedTimeStamp = achievement.getLastUpdatedTimestamp();

        if ((!mIsStandard) && (!mIsUnlocked)) {
            this.mCurrentStep = achievement.getCurrentSteps();
            this.mTotalStep = achievement.getTotalSteps();
        }
    }

    /**
     * Builds a standard, locked achievement with zero steps and a zero timestamp, so
     * AchievementString shows 0 percent and the epoch start in local time.
     */
    public GPGAchievement() {
        this.mIsStandard = true;
        this.mIsUnlocked = false;
    }

    /**
     * Returns true only when the state changes. Exactly 100 unlocks even when mTotalStep is 0, and
     * any call on an unlocked achievement returns false.
     */
    public boolean setPercentage(float percentage)
    {
        if (mIsUnlocked) return false;

        if (percentage == 100.0F) {
            this.mCurrentStep = mTotalStep;
            this.mIsUnlocked = true;
            return true;
        }

        // With no total steps, as with standard achievements, no partial progress can be recorded.
        if (mTotalStep == 0) return false;

        // The result is cut down to a whole number. For a total of 10, 55 percent gives 5.5,
        // stored as 5 if the current step is below 5, and 150 percent gives 15.
        int reachedStep = (int)(this.mTotalStep * percentage / 100.0F);
        if (reachedStep > this.mCurrentStep){
            this.mCurrentStep = reachedStep;

            // The clamp caps steps at the total but never sets mIsUnlocked; only exactly 100 does
            // that.
            if (this.mCurrentStep > this.mTotalStep) this.mCurrentStep = this.mTotalStep;

            return true;
        }

        return false;
    }

    public boolean IsStandardType(){
        return this.mIsStandard;
    }

    public int CurrentStep()
    {
        return this.mCurrentStep;
    }

    public String AchievementString(String id)
    {
        // The pattern puts year, month, day, hour, minute and second apart with spaces, in the
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd HH mm ss");

        Calendar ucal = Calendar.getInstance();
        ucal.setTimeInMillis(this.mLastUpdatedTimeStamp);

        // Casting to float first keeps the fraction, so 3 of 10 gives 30.0 instead of 0. If
        // mTotalStep is 0, the division gives NaN rather than throwing.
        float per = (float)this.mCurrentStep / this.mTotalStep * 100.0F;
        // Standard achievements report only 0 or 100; an unlocked one always reports 100.
        if (this.mIsStandard || this.mIsUnlocked) {
            per = this.mIsUnlocked ? 100.0F : 0.0F;
        }
        // A locked achievement at 3 of 10 steps yields "id,30.0,false," followed by the formatted
        // time.
        return id +
                "," + per +
                "," + (this.mIsUnlocked ? "true" : "false") +
                "," + sdf.format(ucal.getTime());
    }
}

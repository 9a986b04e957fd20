/*
 * Serializable record of one dated entry with four int scores. Values are stored exactly as given,
 * with no range check, so any scale and any limits are up to the callers.
 */
package model;

import java.io.Serializable;

public class MindfulnessRecord implements Serializable {

    private long date;
    private int being_observant;
    private int acting_awareness;
    private int not_judging_inner_experience;
    private int not_reacting_inner_experience;

    /**
     * Scores follow the date in field order; all four are int, so swapping two arguments compiles
     * without complaint.
     */
    public MindfulnessRecord(long date, int being_observant, int acting_awareness, int not_judging_inner_experience, int not_reacting_inner_experience) {
        this.date = date;
        this.being_observant = being_observant;
        this.acting_awareness = acting_awareness;
        this.not_judging_inner_experience = not_judging_inner_experience;
        this.not_reacting_inner_experience = not_reacting_inner_experience;
    }

    public int getActing_awareness() {
        return acting_awareness;
    }

    public int getBeing_observant() {
        return being_observant;
    }

    public long getDate() {
        return date;
    }

    public int getNot_judging_inner_experience() {
        return not_judging_inner_experience;
    }

    public int getNot_reacting_inner_experience() {
        return not_reacting_inner_experience;
    }

    public void setActing_awareness(int acting_awareness) {
        this.acting_awareness = acting_awareness;
    }

    public void setBeing_observant(int being_observant) {
        this.being_observant = being_observant;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setNot_judging_inner_experience(int not_judging_inner_experience) {
        this.not_judging_inner_experience = not_judging_inner_experience;
    }

    public void setNot_reacting_inner_experience(int not_reacting_inner_experience) {
        this.not_reacting_inner_experience = not_reacting_inner_experience;
    }
}

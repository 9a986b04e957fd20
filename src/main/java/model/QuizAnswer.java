/*
 * Serializable pair of a question number and the points scored for it, stored as given.
 */
package model;

import java.io.Serializable;

public class QuizAnswer implements Serializable {

    private int question;
    private int points;

    public QuizAnswer(int question, int points) {
        this.question = question;
        this.points = points;
    }

    public int getPoints() {
        return points;
    }

    public int getQuestion() {
        return question;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setQuestion(int question) {
        this.question = question;
    }
}

package lorvivan.model;

import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One question of a service's order form. question_type is "توضیحات" (free text), "تک انتخابی"
 * (single choice) or "چند انتخابی" (multiple choice); answers are the offered options and results
 * the ones the user gave. The forms travel back inside the order, so the on-screen state below is
 * transient and Gson leaves it out.
 */
public class Form {

    private String question_title, question_type;

    private String[] answers, results;

    /**
     * The option boxes shown for this question and each option's checked state, keyed by its
     * text. Both are created on first use.
     */
    private transient ArrayList<CheckBox> optionList;
    private transient HashMap<String, Boolean> answerMap;

    public String getQuestion_title() {
        return question_title;
    }

    public void setQuestion_title(String question_title) {
        this.question_title = question_title;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public String[] getAnswers() {
        return answers;
    }

    public void setAnswers(String[] answers) {
        this.answers = answers;
    }

    public String[] getResults() {
        return results;
    }

    public void setResults(String[] results) {
        this.results = results;
    }

    public ArrayList<CheckBox> getOptionList() {
        if (optionList == null)
            optionList = new ArrayList<>();
        return optionList;
    }

    public HashMap<String, Boolean> getAnswerMap() {
        if (answerMap == null)
            answerMap = new HashMap<>();
        return answerMap;
    }
}

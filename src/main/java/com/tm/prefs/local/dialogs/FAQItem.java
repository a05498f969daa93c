/*
 * Holds one FAQ question and answer plus an expanded flag. The flag starts collapsed and is
 * flipped by toggleExpanded, and FAQAdapter reads it to show or hide the answer.
 */
package com.tm.prefs.local.dialogs;

public final class FAQItem
{
    final FAQDialog dialog;
    private String answer;
    private boolean expanded;
    private String question;

    public FAQItem(FAQDialog faqdialog, String question, String answer)
    {
        dialog = faqdialog;
        expanded = false;
        this.question = question;
        this.answer = answer;
    }

    public final String getAnswer()
    {
        return answer;
    }

    public final Boolean getExpanded()
    {
        return Boolean.valueOf(expanded);
    }

    public final String getQuestion()
    {
        return question;
    }

    public final void toggleExpanded()
    {
        expanded = !expanded;
    }
}

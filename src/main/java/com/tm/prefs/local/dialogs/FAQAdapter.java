/*
 * Renders each FAQ entry as a row whose answer is shown or hidden by the item's expanded flag,
 * with an icon to match. A passed-in view is reused, and a new one is inflated only when it is
 * null. Because of that, every call must reset the text, the visibility and the icon, since a
 * reused row still carries the previous item's state.
 */
package com.tm.prefs.local.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class FAQAdapter
    extends ArrayAdapter
{

    public FAQAdapter(Context context, int i)
    {
        super(context, i);
    }

    @Override
	public final View getView(int i, View view, ViewGroup viewgroup)
    {
        if(view == null)
        {
            LayoutInflater layoutinflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutinflater.inflate(com.tm.resources.LayoutIds.elem_faq_item, null, false);
        }
        // The adapter is declared raw, so any element at position i that is not a FAQItem fails
        // this cast at runtime.
        FAQItem faqitem = (FAQItem)getItem(i);
        TextView questionView = (TextView)view.findViewById(com.tm.resources.ResourceIds.faq_question);
        questionView.setText(faqitem.getQuestion());
        TextView answerView = (TextView)view.findViewById(com.tm.resources.ResourceIds.faq_answer);
        answerView.setText(faqitem.getAnswer());
        ImageView imageview = (ImageView)view.findViewById(com.tm.resources.ResourceIds.faq_expand_iv);
        // A collapsed answer is gone, so it takes no space in the list.
        if(faqitem.getExpanded().booleanValue())
        {
            answerView.setVisibility(View.VISIBLE);
            imageview.setImageDrawable(getContext().getResources().getDrawable(com.tm.resources.Drawable2.ic_collapse));
        } else
        {
            answerView.setVisibility(View.GONE);
            imageview.setImageDrawable(getContext().getResources().getDrawable(com.tm.resources.Drawable2.ic_expand));
        }
        return view;
    }
}

/*
 * Reacts to the outcome of a Facebook request made through AsyncFacebookRunner: a completed
 * request runs the "message posted" task on the feedback object, and each of the four error
 * callbacks runs the "post failed" task instead. Every path then calls feedback.finish(), also
 * when runTask throws. The state argument is ignored by all callbacks.
 */
package com.dalvetix;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;

import com.tm.resources.StringIds;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Listener which handles the Facebook communication during the posting action
 *
 */
public final class FacebookPostListener implements RequestListener
{
	/**
	 * SpeedTest Feedback Facebook
	 */
	final SpeedTestFeedbackFacebook feedback;
	
	/**
	 * The Constructor
	 * @param feedback SpeedTestFeedbackFacebook
	 */
	public FacebookPostListener(SpeedTestFeedbackFacebook feedback)
	{
		this.feedback = feedback;
	}
    
	/**
	 * Shows a notification, that the posting failed
	 */
    private void showPostFailure()
	{
		// finish() is repeated in the catch so that a failing runTask still ends the feedback
		// instead of leaving it open.
		try
		{
			feedback.runTask(StringIds.radioopt_facebook_post_failed);
			feedback.finish();
		}
		catch (Exception e)
		{
			feedback.finish();
		}
	}
    
    /* (non-Javadoc)
     * @see com.facebook.android.AsyncFacebookRunner.RequestListener#onComplete(java.lang.String, java.lang.Object)
     */
    @Override
	public void onComplete(String response, Object state)
	{
		new StringBuilder("Response: ").append(response != null ? response.toString() : "null");
        try
        {
        	// The response content does not decide the outcome: any call of onComplete, even with
        	// a null response, counts as a successful post.
        	feedback.runTask(StringIds.radioopt_facebook_message_posted);
        	feedback.finish();
        }
        catch (Exception e)
        {
        	feedback.finish();
        }
	}
    
    /* (non-Javadoc)
     * @see com.facebook.android.AsyncFacebookRunner.RequestListener#onIOException(java.io.IOException, java.lang.Object)
     */
    @Override
	public void onIOException(IOException e, Object state)
	{
    	e.toString();
    	// All four error callbacks share this path, so the user sees the same failure notice
    	// whatever the cause.
    	showPostFailure();
	}
    
    /* (non-Javadoc)
     * @see com.facebook.android.AsyncFacebookRunner.RequestListener#onFileNotFoundException(java.io.FileNotFoundException, java.lang.Object)
     */
    @Override
	public void onFileNotFoundException(FileNotFoundException e, Object state)
	{
    	e.toString();
    	showPostFailure();
	}
    
    /* (non-Javadoc)
     * @see com.facebook.android.AsyncFacebookRunner.RequestListener#onMalformedURLException(java.net.MalformedURLException, java.lang.Object)
     */
    @Override
	public void onMalformedURLException(MalformedURLException e, Object state)
	{
    	e.toString();
    	showPostFailure();
	}
    
    /* (non-Javadoc)
     * @see com.facebook.android.AsyncFacebookRunner.RequestListener#onFacebookError(com.facebook.android.FacebookError, java.lang.Object)
     */
    @Override
	public void onFacebookError(FacebookError e, Object state)
	{
    	e.toString();
    	showPostFailure();
	}
}

package com.belderel.balloons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.belderel.megame.R;
import com.belderel.megame.common.Constants;

import java.util.Random;

// This implementation uses an ImageView to represent the characters.
// When it is hit the character is exploded into the sky.
public class TargetView extends ImageView implements Animation.AnimationListener, Constants  {	
	// the next three are initialized by BaloonsPlayActivity before the 
	// constructor of TargetView is called
	public  static int mDisplayHeight=800;
	public  static int mFieldWidth=320;
	
	private static Random mRnd;
	private static final float tileToHeightRatio=0.1f;

	public static int[] balloonsArray={
			R.drawable.balloon0, R.drawable.balloon1, R.drawable.balloon2, R.drawable.balloon3,
			R.drawable.balloon4, R.drawable.balloon5, R.drawable.balloon6, R.drawable.balloon7,
			R.drawable.balloon8, R.drawable.balloon9, R.drawable.balloon10, R.drawable.balloon11,
			R.drawable.balloon12, R.drawable.balloon13, R.drawable.balloon14, R.drawable.balloon15
		};
	
	public static int[] skyExplosionArray={
			R.drawable.explosion0, R.drawable.explosion1, R.drawable.explosion2
	};


	public int mOrd; // serial number of each TargetView instance
	public int mTileSide=40; 
	public int mBitmapHeight=40; 
	public int mTextSize=32; 
	
	public int balloonScore; 

	public Rect mTargetRect;
	int mColor;

	// flag indicating whether the animation was stopped by its corresponding char being typed	
	protected boolean mWasHit=false;

	// indicating whether the explosion animation completed
	protected boolean explosionCompleted=false;

	// indicating whether the view should be cleared at the end of the last remaining animation
	protected boolean clearingAtEnd=false;

	private float mInitX, mInitY, mFinalX, mFinalY;
	private long mStartTime, mDuration;
	private float mVariation=1.0f;
	protected char mChar;
	private Rect textBounds;


	private Bitmap mBitmap;		
	private Canvas mCanvas;
	public static int colorCount;

	private Paint textPaint, scorePaint;

	private Resources res;

	private BaloonsPlayActivity mContext;
		
	public TargetView(Context context, int ordinal) {
		super(context);
		setWillNotDraw(false);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		mOrd = ordinal;
		mVariation=mRnd.nextFloat()*0.6f+0.7f;
		mTileSide=(int) (mDisplayHeight*tileToHeightRatio*mVariation);
		mBitmapHeight=(int) (1.25*mTileSide);
		mTextSize=(int) (0.75*mTileSide);
		res = getResources();	
		mContext = (BaloonsPlayActivity) context;
		Log.v("this","in TargetView Constructor: mOrd: mTileSide:" +mOrd +" "+mTileSide);
		try {
			mBitmap = Bitmap.createBitmap(mTileSide, mBitmapHeight, Bitmap.Config.ARGB_8888);
		}
		catch (OutOfMemoryError ee) {
			toastit("This device's memory is low!");
			return;
		}
		mCanvas = new Canvas(mBitmap);
		setImageBitmap(mBitmap);
		textBounds = new Rect(0, 0, mTileSide, mTileSide);
		mTargetRect = new Rect(0, 0, mTileSide, mBitmapHeight);
		initColors();
		
	}
		
	// sets the field size and seeds the shared random generator

	public static void initializeStaticFields (int width, int height){
		mFieldWidth=width;
		mDisplayHeight=height;
		mRnd = new Random(System.currentTimeMillis());
	}


	
	
	
	public float getDistanceFractionTravelled() {	
		return (float) (System.currentTimeMillis()-mStartTime)/mDuration;
	}
	
	public void matchedCharInput(){
		mWasHit=true;
		explodeImageInLocation(balloonScore);
	}
	
	public void explodedOnGround (){
		explodeImageInLocation(0);
	}
	
	public void explodeImageInLocation (int val){
		
		float fraction; // fraction of distance travelled when explosion starts
		fraction=getDistanceFractionTravelled();	
		int x=(int)(mInitX+(mFinalX-mInitX)*fraction); 
		int y=(int)(mInitY+(mFinalY-mInitY)*fraction);
		// the padding is used to draw the image wherever it was hit on the screen
		setPadding(x, y, 0, 0);     

		// clean the canvas, draw a random explosion image and then either the score
		// or a heart, and redraw the canvas
		mCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		Drawable drawable=res.getDrawable(skyExplosionArray[mRnd.nextInt(skyExplosionArray.length)]);
		if (val>0){
			drawable.setBounds(0, 0, mTileSide, mTileSide);
		} else {
			drawable.setBounds(0, mTileSide/2, mTileSide, mBitmapHeight+mTileSide/4);
		}
		// multiply the colors in the image with the color of the underlying balloon
		ColorFilter filter= new PorterDuffColorFilter(mColor, PorterDuff.Mode.MULTIPLY);
		drawable.setColorFilter(filter);
		drawable.draw(mCanvas);			
		if (val>0){
			scorePaint.getTextBounds(Integer.toString(val), 0, 1, textBounds);
			int scoreBaseline=(mTileSide+textBounds.height())/2; // position is to the center
			mCanvas.drawText(Integer.toString(val), mTileSide/2, scoreBaseline, scorePaint);			
		} else {
			Drawable heart=res.getDrawable(R.drawable.heart1);
			float f=mTileSide/8f;
			heart.setBounds((int)f, (int)(5*f), mTileSide-(int)f, (int)(mBitmapHeight+f));		
			heart.draw(mCanvas);			
		}
		Animation myFadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
		myFadeOutAnimation.setAnimationListener(this);
		int delay=BaloonsPlayActivity.interArrivalTime/4;
		myFadeOutAnimation.setDuration(delay<250?250:delay); // ensure time for some animation
		myFadeOutAnimation.setFillAfter(false);
		startAnimation(myFadeOutAnimation);
		explosionCompleted =true;
	}
	
	
	public void clearFromScreen() {
		clearingAtEnd = true;
		clearAnimation(); // clear any left over animations
		Animation myFadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
		myFadeOutAnimation.setAnimationListener(this);
		myFadeOutAnimation.setDuration(800);
		startAnimation(myFadeOutAnimation);
	}
	
	// Draws a new balloon with the given character and starts it falling
	public void initAndMove(long speed, char c, int y) { 
		mStartTime=System.currentTimeMillis();
		mDuration=(long) (speed/mVariation);
		mChar=c;
		mWasHit=false;
		explosionCompleted =false;
		clearingAtEnd=false;
		mInitX=mRnd.nextInt(mFieldWidth - mTileSide); //randomize across screen width
		mInitY=0f; // fall from top of game field
		mFinalX=mRnd.nextInt(mFieldWidth - mTileSide);  
		mFinalY=y-mBitmapHeight; 
		setPadding((int) mInitX, (int) mInitY, 0, 0);
		// introduce some randomization in the balloons to make the look more varied
		// provide fewer upper case letter balloons
		mCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		int numberOfBalloons=balloonsArray.length;
		if (Character.isUpperCase(c)) {
			numberOfBalloons=numberOfBalloons/2; // only the first half of the balloons is used for upper case letters
		} 
		int balloonIndex=mRnd.nextInt(numberOfBalloons);
		int balloonBackground=balloonsArray[balloonIndex];
		Drawable drawable=res.getDrawable(balloonBackground);
		drawable.setBounds(0, 0, mTileSide, mBitmapHeight);
		drawable.draw(mCanvas);
		// remember the color under the center of the balloon for the explosion
		mColor=mBitmap.getPixel(mTileSide/2, mTileSide/2);
		if (Character.isUpperCase(c)) {
			textPaint.setColor(0xFFAA0000); // dark red
		} 
		else {
			textPaint.setColor(Color.BLACK);
		}
		// create a 1-character string from the char for drawText's sake
		textPaint.getTextBounds(Character.toString(c), 0, 1, textBounds);
		int charBaseline=(int) ((mBitmapHeight+2f*textBounds.height())/3); 
		mCanvas.drawText(Character.toString(c), mTileSide/2, charBaseline, textPaint);
		
		invalidate();

		float deltaX=mFinalX-mInitX; 
		float deltaY=mFinalY-mInitY;
		int fadeInTime=(int) (mDuration/10);
		Animation fadeAnimation =new AlphaAnimation(0.0f, 1.0f);
		fadeAnimation.setDuration(fadeInTime);
		fadeAnimation.setFillAfter(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, deltaX, 0.0f, deltaY);
		translateAnimation.setDuration(mDuration);  
		translateAnimation.setFillAfter(true);
		Animation rotateAnimation;
		float rot=(mRnd.nextFloat()*10f-5f);
		rotateAnimation = new RotateAnimation(-rot, rot, 
					        Animation.ABSOLUTE, mInitX + 0.5f*mTileSide, Animation.ABSOLUTE, mInitY + 0.1f*mBitmapHeight);
		int random = mRnd.nextInt(4);
		rotateAnimation.setDuration(mDuration/(2+random));
		rotateAnimation.setRepeatMode(Animation.REVERSE);
		rotateAnimation.setRepeatCount(1+random);
			    
		AnimationSet mAnimationSet = new AnimationSet(true);	    
		mAnimationSet.addAnimation(fadeAnimation);
		mAnimationSet.addAnimation(rotateAnimation);
		mAnimationSet.addAnimation(translateAnimation);
		mAnimationSet.setInterpolator(new LinearInterpolator());
		mAnimationSet.setAnimationListener(this);
		setAnimation(mAnimationSet);
	}

	public void initColors(){
		textPaint = new Paint();	
		textPaint .setColor(Color.BLACK);
		textPaint.setDither(true);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setStrokeJoin(Paint.Join.ROUND);
		textPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setStrokeWidth(2);	
		// white shadow to set the character off from the balloon
		textPaint.setShadowLayer(4.0f,2f,-2f,Color.WHITE);
		textPaint.setTextSize(mTextSize);
		textPaint.setTextAlign(Paint.Align.CENTER);	
	    
		// scorePaint is only used on explosion
			    
		scorePaint = new Paint();
		scorePaint.setColor(Color.YELLOW);
		scorePaint.setDither(true);
		scorePaint.setAntiAlias(true);
		scorePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		scorePaint.setStrokeJoin(Paint.Join.ROUND);
		scorePaint.setStrokeCap(Paint.Cap.ROUND);
		scorePaint.setStrokeWidth(2);	
		scorePaint.setTextSize(mTextSize*0.5f);
		scorePaint.setTextAlign(Paint.Align.CENTER);	
		scorePaint.setShadowLayer(16.0f,-2f,-2f,Color.RED);
	}



	
	public void onAnimationStart(Animation arg0) {	
	}

	
	public void onAnimationRepeat(Animation arg0) {	
	}


	public void onAnimationEnd(Animation animation) {
		mCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		if (clearingAtEnd) 
		  return;
		if (explosionCompleted) // done with the explosion
		   mContext.animationEndedCallback(this); 
		else if (!mWasHit){ // as long as a targetView remained untouched, it was bad
			explodedOnGround();
			mContext.breakHeart();		
			Log.v("this","Heart lost: "+mChar+" hit the ground");		
		}
	}

	
	public void toastit(String text) {
		Toast centeredToast = Toast.makeText(this.getContext(), text, Toast.LENGTH_SHORT);
		centeredToast.show();
	}

}

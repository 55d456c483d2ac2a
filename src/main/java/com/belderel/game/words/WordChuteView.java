package com.belderel.game.words;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;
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

public class WordChuteView extends ImageView implements Animation.AnimationListener , Constants
{ 

	/*
	A word hanging from a parachute. It drifts from a random point at the top
	of the field to a random point near the bottom, swinging while it falls.
	If the word is typed in time it explodes in the sky, otherwise it
	explodes on the ground and a heart is lost.
	*/
	
	protected String mWord ; // mWord is its text
        public int mOrd; //order in the current sequence, to differante the words of the same parameters 
	int mColor;
	
	protected boolean mWasHit=false; //set to true if it is typed and matched in time 
	protected boolean explosionCompleted=false; //set to true once the explosion fade out has been started
	protected boolean clearingAtEnd=false; //if this is true, the end of the animation triggers no callbacks
	
    private long mDuration; // the duration, derived from word and duration of letters.
    private long mStartTime; //startTime,
	
	private float mInitX, mInitY, mFinalX,mFinalY; // start and end X,Y locations of the words.
	private float  mVariation = 1.0f; // speed factor, also scales the tile side
	public Rect mTargetRect; // rectangle of the Paratrooper bitmap
	private Bitmap mBitmap; //mBitmap is the actual bitmap of the this view, typed, and displayed
	private Canvas mCanvas; //mCanvas is its canvas
	public static int  mDisplayHeight = 800; // Display height, set by calling activity.
    public static int  mFieldWidth = 320;	// field width, set by activity
    
    public Rect bgRect; //rect to paint behind the text
    private Rect textBounds; //text bounds
    public int mTileSide = 60 , mBitmapHeight = 60, 
    	mTextSize = 32; //mTileSide: side of the Paratrooper bitmap, mtexsize: size of word text
    int padding=6, bottomDisplacement = 10;
    public int chuteScore;
    
    private WordsPlayActivity mContext;
    private  Paint rectPaint, textPaint , scorePaint=null; //textPaint for the word
    public static int colorCount=0;
    
    private static Random mRnd; //random generator
    
    private Resources res;
    
    public static int[] chutesArray =
    	{
    	R.drawable.chute0, R.drawable.chute1, R.drawable.chute2, R.drawable.chute3, 
    	R.drawable.chute4, R.drawable.chute5, R.drawable.chute6, R.drawable.chute7
    	};
    public static int[] skyExplosionArray =
    	{
    	R.drawable.explosion0, R.drawable.explosion1, R.drawable.explosion2
    	};

    public WordChuteView( Context context , int ord)
    {
        //Constructor uses the display height to set the tile size
        // it also prepares its Bitmap and the canvas field
    	super(context);
    	setLayoutParams(new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT ) );
		mOrd=ord;
		// The first roll is overwritten at once; only the second one takes effect, so mVariation
		// stays within 0.17 to 0.23 and sets both tile size and speed.
		mVariation =  0.8f + 0.4f * mRnd.nextFloat();
		mVariation = 0.17f + 0.06f * mRnd.nextFloat();
        // Tile side is a fraction of the display height, e.g. 800 * 0.2 = 160 pixels, and the text
        // starts at a quarter of that, 40.
        mTileSide = (int) (mDisplayHeight*mVariation);
        mBitmapHeight = mTileSide;
        mTextSize = (int)(mTileSide * 0.25);
		res = this.getResources();
        
        mContext = (WordsPlayActivity)context;
        Log.v("this", "in TargetView Constructor: mOrd: mTileSide:" + mOrd + " " + mTileSide);
    	// On OutOfMemoryError the constructor returns early, leaving mCanvas, textBounds,
    	// mTargetRect and the paints null, so any later drawing on this view throws.
    	try {
            mBitmap = Bitmap.createBitmap(mTileSide, mBitmapHeight,Bitmap.Config.ARGB_8888); 
		} 
    	catch(java.lang.OutOfMemoryError e )
		{
			toastit("This device's memory is low!");
			return;
		}
    	mCanvas = new Canvas(mBitmap);
    	setImageBitmap(mBitmap);
    	textBounds = new Rect(0,0,mTileSide,mTileSide);
    	mTargetRect = new Rect(0,0,mTileSide,mBitmapHeight);
    	initColors();
    }
    
	/**
	 * Must run before any view is constructed, because the constructor reads mRnd and
	 * mDisplayHeight from here.
	 */
	public static void  initializeStaticFields( int width, int height )
	{
        mFieldWidth =  width;
		mDisplayHeight = height;
		mRnd = new Random(System.currentTimeMillis());
	}
    
    /**
     * Can exceed 1 after the fall has ended. A view whose start was never set measures from time
     * zero, giving a very large fraction.
     */
    public float  getDistanceFractionTravelled()
    {
        long now = System.currentTimeMillis();
        // mDuration of zero (an empty word) makes this a float division by zero, giving Infinity
        // or NaN rather than an exception.
        return (float)(now - mStartTime) / mDuration;
    }    
    
    public void  matchedWordInput(int chuteScore)
    {
        mWasHit = true;
        explodeImageInLocation( chuteScore);
    }
    public void  explodedOnGround()
    {
        explodeImageInLocation( 0);
    }
    /**
     * A positive argument draws a tinted explosion and that score; zero or less draws the heart.
     * The position is taken from elapsed time, because the running animation does not move the
     * view's own layout.
     */
    public void  explodeImageInLocation( int animateExplosionIfHit)
    {
        int  x,y;
        float  frac = getDistanceFractionTravelled();
        x = (int)(mInitX + (mFinalX  - mInitX)*frac);
        y = (int)(mInitY + (mFinalY  - mInitY)*frac);
        // Padding, not layout position, carries the view's place in the field, so the explosion is
        // drawn where the word currently appears.
        setPadding(x, y, 0, 0);
        mCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		Drawable drawable;
	
		drawable = res.getDrawable(skyExplosionArray[mRnd.nextInt(skyExplosionArray.length)]);
		if (animateExplosionIfHit>0)
		{
			
			// bgRect is set only by drawBackgroundRoundRectangle, so a hit before initAndMove has
			// run would fail here.
			drawable.setBounds(bgRect);
			drawable.setColorFilter( new PorterDuffColorFilter(mColor, Mode.MULTIPLY));
			drawable.draw(mCanvas);
		}
		if (animateExplosionIfHit>0) 
			mCanvas.drawText(Integer.toString(animateExplosionIfHit), mTileSide/2, bgRect.top + bgRect.height() - padding, scorePaint);
		else 
		{
			drawable = this.res.getDrawable(R.drawable.heart1);
			drawable.setBounds(0, 0, mTileSide, mTileSide);
			drawable.draw(mCanvas);
		}

        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
    	animation.setAnimationListener(this);
    	// The fade lasts a quarter of the inter-arrival time but never less than 750 ms, e.g. 2000
    	// gives 750 and 4000 gives 1000.
    	int duration = WordsPlayActivity.interArrivalTime/4;
    	if( duration < 750)  
    		duration = 750;
    	animation.setDuration(duration);
    	animation.setFillAfter(false);
    	startAnimation(animation);
    	// Set after startAnimation, so the next onAnimationEnd treats this as the end of the
    	// explosion, not the end of the fall.
    	explosionCompleted = true;
    }
    
    public void  clearFromScreen()
    {
		// Set before clearAnimation so that the end callback from the cancelled animation, and
		// from this fade, does nothing.
		clearingAtEnd =true;
        this.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
    	animation.setAnimationListener(WordChuteView.this);
    	animation.setDuration(800);
    	startAnimation(animation);
    }
    
	public boolean checkHasDescent(String word)
	{
		int charIndex;
		boolean isDescent=false;
	
		for (charIndex=0; charIndex < word.length(); charIndex++)
			if ("gjpqy".indexOf(word.charAt(charIndex))>=0) isDescent=true;
	
		return isDescent;
	}
	/**
	 * Order matters: the start and end positions and mWord must be set before the background and
	 * text are measured and drawn.
	 */
	public void initAndMove(long interArrivalTimeLetterTarget ,  String word, int padding)
	{
		initStartEndAndMoveToPosition( interArrivalTimeLetterTarget , word,  padding);

		mCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		drawTopParachute();
        drawBackgroundRoundRectangle();
		drawText(word);
		invalidate();
		createAndStartAnimation();
	}

	public void initStartEndAndMoveToPosition(long interArrivalTimeLetterTarget , String word, int rowHeight)
	{
		mStartTime = System.currentTimeMillis();
		mWord = word;
		// Longer words fall longer, and a larger mVariation falls faster. Example: 400 ms per
		// letter, 5 letters, mVariation 0.2 gives 2000 / 4 = 500 ms.
		mDuration = (long)((interArrivalTimeLetterTarget*mWord.length())/(20*mVariation));
		mWasHit =false;
		explosionCompleted = false;
		clearingAtEnd =false;
		// mFieldWidth must be larger than mTileSide, or nextInt throws on a bound of zero or less.
		mInitX = mRnd.nextInt(mFieldWidth - mTileSide);
		mInitY = 0;
		mFinalX = mRnd.nextInt(mFieldWidth - mTileSide);
		// The word lands with a third of its tile below rowHeight.
		mFinalY = rowHeight - mBitmapHeight*2/3;
		setPadding((int)mInitX, (int)mInitY, 0, 0);
	}

	public void drawTopParachute( )
	{
	        int numberOfBitmaps = chutesArray.length;
			int randomIndex = mRnd.nextInt(numberOfBitmaps);
			int bmp= chutesArray[randomIndex];
			Drawable chute = res.getDrawable(bmp );
			chute.setBounds(0, 0, mTileSide, mTileSide*3/4);
			chute.draw(mCanvas);
			// The pixel sampled from the canvas's parachute becomes the tint for a later sky
			// explosion.
			mColor = mBitmap.getPixel(mTileSide/2, mTileSide/4);
	}

    public void drawBackgroundRoundRectangle( )
    {
        textPaint.getTextBounds(mWord, 0, mWord.length(), textBounds);
		// Shrinks the text in proportion so the word plus padding fits the tile, e.g. text 32,
		// width 200, tile 160 with padding 6 gives 32*160/212 = 24. Integer division can still
		// leave it slightly wide.
		if (textBounds.width()+padding*2>mTileSide) 
		{
			mTextSize =  mTextSize * mTileSide / (textBounds.width()+padding*2);
			textPaint.setTextSize(mTextSize);
		}
        textPaint.getTextBounds(mWord, 0, mWord.length(), textBounds);
		bgRect = new Rect((mTileSide-textBounds.width())/2 - padding, 
		mBitmapHeight - textBounds.height() - 2*padding - bottomDisplacement, 
		(mTileSide+textBounds.width())/2 + padding, mBitmapHeight-bottomDisplacement);
		RectF bgRectF = new  RectF(bgRect);
		mCanvas.drawRoundRect(bgRectF, 10, 10, rectPaint);
    }
    
    public void drawText( String word)
    {
        float x; 
        int descentHeight;
        float baselineY;
        x = mTileSide / 2.0f;
        
        // The baseline is raised by the font descent only when the word has a letter that drops
        // below it.
        descentHeight = (checkHasDescent(mWord) ? (int)textPaint.getFontMetrics().descent :  0); 
        baselineY = (mBitmapHeight -  descentHeight - padding - bottomDisplacement );
        mCanvas.drawText(mWord, x, baselineY, textPaint);
    }
	
    public void  createAndStartAnimation()
    {
    
        float deltaX =  mFinalX - mInitX;
        float deltaY =  mFinalY - mInitY;
	
        //fade in during the first quarter, while translating and swinging
		
        int headerFraction;
        

        headerFraction = (int)(mDuration/4);
                   
		
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);        
        alphaAnimation.setDuration( headerFraction );
        alphaAnimation.setFillAfter(true);
        
        
		
        TranslateAnimation translateAnimation = new TranslateAnimation(0,deltaX,0,deltaY);
        translateAnimation.setDuration( mDuration );
        translateAnimation.setFillAfter(true);
           
		
        float degree = 14*mRnd.nextFloat()-7;
        // The swing runs between -degree and +degree, so its total arc is up to 14 degrees. It
        // pivots on the parachute's top centre, which the padding places at mInitX, mInitY.
        Animation rotateAnimation= new  RotateAnimation(-degree,degree,Animation.ABSOLUTE,mInitX + 0.5f*mTileSide,Animation.ABSOLUTE,mInitY + 0.1f*mBitmapHeight);
	int random = mRnd.nextInt(4);
        // With r in 0..3 each swing lasts 1/(2+r) of the fall and repeats 1+r times, so the
        // swinging covers the whole fall.
        rotateAnimation.setDuration(mDuration/(2+random) );
        rotateAnimation.setRepeatMode(Animation.REVERSE);
	rotateAnimation.setRepeatCount(1+random);
		       
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        
		animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);
        
        animationSet.setInterpolator( new  LinearInterpolator());   
        
        animationSet.setAnimationListener(this);
        
        this.setAnimation(animationSet);
    }

	public void initColors()
	{
		textPaint = new Paint();
		textPaint.setColor(Color.YELLOW);
		textPaint.setDither(true);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setStrokeJoin(Paint.Join.ROUND);
		textPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setStrokeWidth(2);
		textPaint.setTextSize(mTextSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		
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
		scorePaint.setShadowLayer(16f, -2f, -2f, Color.RED);
		
		rectPaint = new Paint();
		rectPaint.setColor(0x66000000);
		rectPaint.setDither(true);
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		rectPaint.setStrokeJoin(Paint.Join.ROUND);
		rectPaint.setStrokeCap(Paint.Cap.ROUND);
		// This sets scorePaint, not rectPaint, replacing the red shadow set above.
		scorePaint.setShadowLayer(16f, -2f, -2f, 0xAAFFFFFF);
		rectPaint.setStrokeWidth(10);	
	}

	@Override
	public void  onAnimationEnd(Animation animation)
{
        mCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		//after the explosion, hand back to the activity; if the fall ended unhit, explode on the ground
		if (!clearingAtEnd)
		{
			if (explosionCompleted)
				mContext.animationEndedCallback(this);
			else if (!mWasHit)
		        {
			        this.explodedOnGround();
				mContext.breakHeart();
				Log.v("this", "Heart lost: " + mWord  + " hit the ground" );
		        }

		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}


	public void toastit(String str)
	{
		Toast.makeText(getContext(),str, Toast.LENGTH_SHORT).show();
	}
}

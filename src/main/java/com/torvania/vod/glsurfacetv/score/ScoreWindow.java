/*
 * Draws the singing-score strip and line scores on a GL surface, driven by the recorder's current
 * audio frame. init builds the shared textures, a pool of SegmentGraphical bars and ten digit
 * images, and must run before draw. Each draw call reads lyric data for the frame, resets the bars
 * when the lyric line changes, positions a cursor triangle and tallies per-line hits. It also
 * shows the finished line's percentage for a countdown of frames and posts a total-score event
 * once the last scored frame is reached. fini releases every texture and posts a closing event.
 */
package com.torvania.vod.glsurfacetv.score;

import android.content.Context;
import android.opengl.GLES20;

import com.torvania.vod.R;
import com.torvania.vod.audiorecord.PcmRecordUtil;
import com.torvania.vod.data.eventbusmsg.EventScoreTotal;
import com.torvania.vod.glsurfacetv.GlsurfaceWindow;
import com.torvania.vod.glsurfacetv.Graphical;
import com.torvania.vod.glsurfacetv.MatrixState;
import com.torvania.vod.glsurfacetv.MySurfaceView;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.utils.DateUtil;
import com.torvania.vod.utils.log.KLog;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ScoreWindow extends GlsurfaceWindow {

	public Graphical segment1Left = null;
	public Graphical segment1Right = null;
	public Graphical segment2Left = null;
	public Graphical segment2Right = null;
	public Graphical scoreProgress = null;
	public Graphical segment1 = null;
	public Graphical segment2 = null;
	public Graphical scoreBg = null;
	public Graphical scoreTriangle1 = null;
	public Graphical scoreTriangle2 = null;
	public Graphical scoreScore = null;

	/**
	 * Score currently on screen; it is replaced only when the lyric line index it belongs to
	 * differs from curline, so each line's score is shown once.
	 */
	private InnerShowScore curShowScore;

	/**
	 * Index of the lyric line being drawn; -1 means no line has been seen since init.
	 */
	public int curline = -1;

	int synchronization = 0;
	int audioframe = 0;
	int totalframe = 0;
	int lastAudioFrame = 0;
	int lastAudioFrame2 = 0;
	/**
	 * Size of the bar pool; a line with more segments than this still loops over them, but
	 * getSegment returns null past the pool and the extras are skipped.
	 */
	static int dataCount = 20;

	/**
	 * Static flag that lets the total-score event be posted once per session; init sets it and
	 * draw clears it after posting.
	 */
	static public boolean showScoreTotal = false;

	int curPeakSegNo = -1;
	/**
	 * Number of distinct peak segments hit on the current line, the numerator of the line
	 * percentage.
	 */
	int curPeakSegCOUNT = 0;
	int curSegCount = 0;

	int FameStep = 50;
	private ArrayList<SegmentGraphical> segmentGraphicalList = new ArrayList<SegmentGraphical>();
	private ReferenceQueue<SegmentGraphical> referenceQueue = new ReferenceQueue<SegmentGraphical>();
	/**
	 * Digit images 0 to 9 at list positions equal to their digit, held softly so they can be
	 * collected and rebuilt by getScoreBg.
	 */
	private ArrayList<SoftReference<Graphical>> scoreGraphical = new ArrayList<SoftReference<Graphical>>(10);
	private ReferenceQueue<Graphical> graphicalReferenceQueue = new ReferenceQueue<Graphical>();
	Context mContext = null;
	DateUtil.frame myFrame = null;

	public ScoreWindow(String tag) {
		this.tag = tag;
	}

	public ScoreWindow(String tag, Context context) {
		this.tag = tag;
		mContext = context;
		myFrame = DateUtil.getInstance().new frame("scoregl");
	}

	/**
	 * Must run on the GL thread before draw and needs the Context constructor, since the digit
	 * images are looked up as drawables named "score0" to "score9" through mContext.
	 */
	public void init() {

		segment1Left = new Graphical(137, 710, 20, 20, R.drawable.scoresegment1left);
		segment1Right = new Graphical(137, 710, 20, 20, R.drawable.scoresegment1right);
		segment2Left = new Graphical(137, 710, 20, 20, R.drawable.scoresegment2left);
		segment2Right = new Graphical(137, 710, 20, 20, R.drawable.scoresegment2right);

		segment1 = new Graphical(137, 710, SegmentGraphical.SOCRE_LENGTH, 20, R.drawable.scoresegment1);
		segment2 = new Graphical(137, 710, SegmentGraphical.SOCRE_LENGTH, 20, R.drawable.scoresegment2);
	
		scoreTriangle1 = new Graphical(104, 727, 28, 32, R.drawable.scoretriangle1);
		scoreTriangle2 = new Graphical(104, 727, 28, 32, R.drawable.scoretriangle2);
		
		for(int i = 0;i < dataCount;i++){
			SegmentGraphical data = new SegmentGraphical(segment1, segment2, segment1Left, segment1Right, segment2Left, segment2Right);
			segmentGraphicalList.add(data);
		}
		
		for(int i = 0;i < 10;i++){
			Graphical data = new Graphical(1509, 303, 140, 187, mContext.getResources().getIdentifier
					("score"+i, "drawable", mContext.getPackageName()));
			SoftReference<Graphical> tempReference = new SoftReference<Graphical>(data, graphicalReferenceQueue);
			scoreGraphical.add(tempReference);
		}
		
		scoreScore = new Graphical(1509, 408, 66, 74, R.drawable.scorescore);
		scoreBg = new Graphical(90, 486, 1723, 269, R.drawable.scorebg);

		KLog.d("ScoreWindow init ");

		audioframe = 0;
		
		curline = -1;

		curPeakSegNo = -1;
		curPeakSegCOUNT = 0;
		curSegCount = 0;

		// Last frame holding score data; draw compares the audio frame with it to decide when to
		// post the total.
		totalframe = PcmRecordUtil.ScoreFileGetLastFrame();
		showScoreTotal = true;
		// Placeholder with score -1, which drawLineScore rejects, so nothing is drawn until a real
		// line finishes, yet getIsSame(-1) is true for the initial curline.
		curShowScore = new InnerShowScore(-1, -1,100);
	}

	/**
	 * Called once per rendered frame; lastAudioFrame carries this frame's value into the next call
	 * so bars can light only the stretch covered in between.
	 */
	public void draw() {

		 GLES20.glViewport(0,0, MySurfaceView.curViewW,
		 MySurfaceView.curViewH);

		audioframe = PcmRecordUtil.SpectrumGetCurFrame();
		// The display trails the recorder by 40 frames; if that leaves zero or less, nothing, not
		// even the background, is drawn.
		audioframe -= 40;

		if (0 >= audioframe)
			return;
		
		float likedata[] = new float[6]; //line
		// A return of 0 means the frame lies inside a lyric line; likedata[2] is then read as the
		// segment count, likedata[3] as the line index, likedata[4] as the current peak segment
		// and likedata[0] as the horizontal fraction.
		if (0 == PcmRecordUtil.GetFrameInLyricData(audioframe, likedata, 6)) {

			if (curline != (int) likedata[3]) {

				// Before leaving a line, its score becomes hits times 100 over segment count; for
				// example 3 hits of 4 segments gives 75.
				if(!curShowScore.getIsSame(curline)){
					curShowScore = new InnerShowScore((100*curPeakSegCOUNT)/curSegCount,
							curline);
				}
				
				curline = (int) likedata[3];

				// Only the new line's segments, capped at dataCount, get their textures and state
				// reset.
				for (int i = 0; i < (int) likedata[2]; i++) {
					if(i<dataCount){					
						SegmentGraphical segmentData = getSegment(i);
						if(null != segmentData){
							segmentData.recoverTexture(SegmentGraphical.SOCRE_LENGTH, 20);
						}
					}				
				}
				curPeakSegNo = -1;
				curPeakSegCOUNT = 0;
				curSegCount = (int) likedata[2];
			}
			scoreBg.draw();

			int coordinate = 0;
			int lastCoordinate = 0;
			// One-element array so getCoordinate can clear it when the sung pitch misses a
			// segment's row, switching the cursor to the second triangle.
			boolean[] isShowSegment1 = { true };
			for (int i = 0; i < likedata[2]; i++) {
				SegmentGraphical segmentData = getSegment(i);
				if(null != segmentData){
					coordinate = segmentData.getCoordinate((int) likedata[3], i,
							audioframe, lastAudioFrame,isShowSegment1);
					// 999 is the value getCoordinate returns when it has no row to report, so the
					// last real row is kept for the cursor.
					if (999 != coordinate) {
						lastCoordinate = coordinate;
					}
					segmentData.draw();
				}else{
					KLog.d("score draw  empty  ");
				}	
		
			}

			float height = 0;
			// Rows -1 and 12 leave the cursor at height 0; any other row lifts it by 23 units per
			// row, for example row 4 raises it 92 units.
			if (lastCoordinate != -1
					&& lastCoordinate != 12) {
				height = MatrixState.toGLHeight(23 * lastCoordinate);
			}

			if (isShowSegment1[0]) {
				scoreTriangle1.transMatrix(
						MatrixState.toGLWidth(SegmentGraphical.WIDTH) * likedata[0], height, 0);
				scoreTriangle1.draw();

				// A hit is counted once per distinct peak segment, not once per frame spent on it.
				if (curPeakSegNo != (int) likedata[4]) {
					curPeakSegNo = (int) likedata[4];
					curPeakSegCOUNT++;
				}

			} else {
				scoreTriangle2.transMatrix(
						MatrixState.toGLWidth(SegmentGraphical.WIDTH) * likedata[0], height, 0);
				scoreTriangle2.draw();
			}

		} else {
			// Outside any lyric line, the score of the line just left is set up for display unless
			// it is already showing.
			if (curline != -1 && null != curShowScore && !curShowScore.getIsSame(curline)) {
				curShowScore = new InnerShowScore((100*curPeakSegCOUNT)/curSegCount,
						curline);
			}
		}

		if (null != curShowScore) {
			curShowScore.ShowScore();
			// The audio frame reaching the last scored frame triggers a single total-score event,
			// with the four scores read from PcmRecordUtil.
			if (audioframe >= totalframe && showScoreTotal) {
				
				EventScoreTotal event = new EventScoreTotal(PcmRecordUtil.getScore(), PcmRecordUtil.getLikeScore(), 
						PcmRecordUtil.getStableScore(), PcmRecordUtil.getOverLapScore());
				
				EventBusManager.post(event);

				showScoreTotal = false;
			}
		}

		lastAudioFrame = audioframe;
	}
	
	/**
	 * Returns null for an index at or past the pool size; a null slot gets a new bar inserted at
	 * that index.
	 */
	private SegmentGraphical getSegment(int index){
		if(null != segmentGraphicalList && index < segmentGraphicalList.size()){
			SegmentGraphical graphical = segmentGraphicalList.get(index);
			if(null == graphical){
				segmentGraphicalList.add(index,new 
						SegmentGraphical(segment1, segment2, segment1Left, segment1Right, segment2Left, segment2Right));
				graphical = segmentGraphicalList.get(index);
			}
			return graphical;
		}	
		return null;
	}
		
	
	/**
	 * Values outside 0 to 100, such as the placeholder -1, draw nothing. Digits sit 134 units
	 * apart with the "score" label after the last digit; 87 draws 8 at 0, 7 at 134 and the label
	 * at 268, while 100 starts 55 units left so three digits fit.
	 */
	private void drawLineScore(int linescore) {
		
		if(linescore < 0 || linescore > 100) return;
		
		if(100 == linescore){
			Graphical scoreOneZero = getScoreBg(1);		
			if(null == scoreOneZero){
				return;
			}			
			scoreOneZero.transMatrix(MatrixState.toGLWidth(-55), 0, 0);
			scoreOneZero.draw();
			
			Graphical scoreZero1 = getScoreBg(0);	
			scoreZero1.transMatrix(MatrixState.toGLWidth(79), 0, 0);
			scoreZero1.draw();
			scoreZero1.transMatrix(MatrixState.toGLWidth(213), 0, 0);
			scoreZero1.draw();
			
			scoreScore.transMatrix(MatrixState.toGLWidth(347), 0, 0);
			scoreScore.draw();
			
		}else if(10 <= linescore && 99 >= linescore){
			int tenNum = linescore/10;
			int oneNum = linescore%10;
			getScoreBg(tenNum).draw();
			Graphical tempGraphical = getScoreBg(oneNum);
			tempGraphical.transMatrix(MatrixState.toGLWidth(134), 0, 0);
			tempGraphical.draw();
			
			scoreScore.transMatrix(MatrixState.toGLWidth(268), 0, 0);
			scoreScore.draw();		
		}else{
			getScoreBg(linescore).draw();
			scoreScore.transMatrix(MatrixState.toGLWidth(134), 0, 0);
			scoreScore.draw();	
		}

	}
	
	/**
	 * Expects a digit from 0 to 9; a softly held image that was collected is rebuilt from its
	 * "score" drawable before returning.
	 */
	private Graphical getScoreBg(int index){
		Graphical graphical = scoreGraphical.get(index).get();
		if(null == graphical){
			SoftReference<Graphical> tempReference = new SoftReference<Graphical>(new Graphical(1509, 303, 140, 187,
									mContext.getResources().getIdentifier("score"+index, "drawable", mContext.getPackageName())),
											graphicalReferenceQueue);
			// set(index, ...) replaces the collected entry, so the list keeps one slot per digit.
			scoreGraphical.set(index,tempReference);
			graphical = scoreGraphical.get(index).get();
		}
		return graphical;
	}

	/**
	 * A line score with a frame countdown; draw calls ShowScore every frame, so keeptime counts
	 * frames.
	 */
	class InnerShowScore {
		int score;
		int line;
		/**
		 * Defaults to half of FameStep, that is 25 frames, for the two-argument constructor.
		 */
		long keeptime = FameStep / 2;

		public InnerShowScore(int score, int line) {
			this.score = score;
			this.line = line;
		}
		
		public InnerShowScore(int score,int line,int keepTime){
			this.score = score;
			this.line = line;
			this.keeptime = keepTime;
		}

		private boolean getIsRemove() {
			if (0 == keeptime) {
				return false;
			} else {
				return true;
			}
		}

		private boolean getIsSame(int temp) {
			if (line == temp) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Draws while the countdown is positive and decrements on every call, so keeptime keeps
		 * falling below zero once the score is hidden.
		 */
		void ShowScore() {
			if (0 < keeptime) {
				drawLineScore(score);
			}
			keeptime--;
		}
	}

	/**
	 * Releases the shared textures here, because each SegmentGraphical.fini frees only its own
	 * copy; clearing the lists makes a later init start from an empty pool.
	 */
	public void fini() {

		showScoreTotal = false;
		// A score of -100 is posted on shutdown, and showScoreTotal is cleared first so draw
		// cannot post a total afterwards.
		EventScoreTotal event = new EventScoreTotal(-100, 0, 0, 0);
		EventBusManager.post(event);

		if (null != scoreBg) {
			scoreBg.finiGraphical();
			scoreBg = null;
		}
		if (null != scoreProgress) {
			scoreProgress.finiGraphical();
			scoreProgress = null;
		}
		if (null != segment1Left) {
			segment1Left.finiGraphical();
			segment1Left = null;
		}
		if (null != segment1Right) {
			segment1Right.finiGraphical();
			segment1Right = null;
		}
		if (null != segment2Left) {
			segment2Left.finiGraphical();
			segment2Left = null;
		}
		if (null != segment2Right) {
			segment2Right.finiGraphical();
			segment2Right = null;
		}
		if (null != segment1) {
			segment1.finiGraphical();
			segment1 = null;
		}
		if (null != segment2) {
			segment2.finiGraphical();
			segment2 = null;
		}
		if (null != scoreTriangle1) {
			scoreTriangle1.finiGraphical();
			scoreTriangle1 = null;
		}
		if (null != scoreTriangle2) {
			scoreTriangle2.finiGraphical();
			scoreTriangle2 = null;
		}
		for(int i = 0;i < dataCount;i++){
			SegmentGraphical graphical = segmentGraphicalList.get(i);
			if(null != graphical){
				graphical.fini();
			}
		}
		segmentGraphicalList.clear();
		
		for(int i = 0;i < scoreGraphical.size();i++){
			Graphical tempReference = scoreGraphical.get(i).get();
			if(null != tempReference)
				tempReference.finiGraphical();
		}
		scoreGraphical.clear();
		if (null != scoreScore) {
			scoreScore.finiGraphical();
			scoreScore = null;
		}

		super.fini();
	}
}

/*
 * Represents one lyric segment bar, made of a left cap, a stretched middle and a right cap, and
 * lights it as the sung pitch passes along. getCoordinate is called each frame before draw; it
 * reads the segment's geometry and progress from PcmRecordUtil, updates the flags and copies
 * regions of the highlight texture into the bar's own texture. draw then positions the caps and
 * middle from the values getCoordinate stored. recoverTexture restores the plain texture and
 * clears the flags when a new line starts.
 */
package com.torvania.vod.glsurfacetv.score;

import com.torvania.vod.audiorecord.PcmRecordUtil;
import com.torvania.vod.glsurfacetv.Graphical;
import com.torvania.vod.glsurfacetv.MatrixState;

public class SegmentGraphical {

	/**
	 * Returns the segment's row while the pitch matches it, the sung peak row when it misses, or
	 * 999 otherwise. Progress p is (segmentLen + 40) * likedata[4], measured across both 20-unit
	 * caps and the middle.
	 */
	public int getCoordinate(int curline, int segnum, int audioframe, int lastAudioFrame, boolean[] isSegment1) {
		int coordinate = 999;
		float likedata[] = new float[7];
		PcmRecordUtil.GetDataByLineSegment(likedata, 7, curline,
				segnum, audioframe);

		segmentLeftStart = likedata[0] * MatrixState.toGLWidth(WIDTH);
		segmentTopStart = ((int) likedata[3] - 1) * MatrixState.toGLHeight(23);
		segmentRightStart = likedata[1] * MatrixState.toGLWidth(WIDTH)
				- MatrixState.toGLWidth(20);
		// Middle length excludes the two 20-unit caps; a width fraction of 0.1 gives 1628 * 0.1 -
		// 40 = 122.8.
		segmentLen = WIDTH * likedata[2] - 20 - 20;
		
		// A peak counts as on the segment when it is between 0 and 10 and within two rows of the
		// segment's row.
		int peakLinenum = PcmRecordUtil.SpectrumGetLineWordPeak(curline, segnum);
		if (999 != (int) likedata[4]) { // is not the most top line
			// The first call for a segment with progress already past the left cap and a matching
			// pitch sets isLeftPassed, so the next matching frame fills everything up to p at
			// once.
			if (!isPassed) {
				isPassed = true;
				if ( 20 <(20 + segmentLen
				+ 20) * likedata[4] && (peakLinenum>=0&&peakLinenum<=10&&Math.abs(peakLinenum-(int) likedata[3])<=2)) {
					isLeftPassed = true;
				}
			}

			if (peakLinenum>=0&&peakLinenum<=10&&Math.abs(peakLinenum-(int) likedata[3])<=2) {					
				if (isLeftPassed) { //if left is corver
					isLeftPassed = false;
					isSegment2LeftShow = true;
					segment1.copyTexture(saveSegment2.texId, 0, 0,
							(int)(((20 + segmentLen + 20) * likedata[4] - 20)*SOCRE_LENGTH/segmentLen), 20);
					coordinate = (int) likedata[3];

					return coordinate;
				} else { // audio pass
					// Progress still inside the left cap lights the cap only; the middle texture
					// is untouched.
					if (20 > (20 + segmentLen + 20) * likedata[4]) { // audio is on left side before cursor
						isSegment2LeftShow = true;
						isLeftDraw = true;
						leftDrawFrame = audioframe;

						coordinate = (int) likedata[3];
	
						return coordinate;
					} else {

						// Progress of segmentLen or more marks the right cap as pending; at
						// segmentLen + 20 the last 40 units are lit.
						if ((20 + segmentLen + 20) * likedata[4] >= segmentLen + 20 - 20) { // audio reached the right end
							isRightDraw = true;
							if ((20 + segmentLen + 20) * likedata[4] >= segmentLen + 20) { // audio is past the right end
								isSegment2RightShow = true;
								isRightDraw = false;
								// Texture units per layout unit are SOCRE_LENGTH / segmentLen;
								// with segmentLen 122.8 that is about 15.6, so 40 units map to
								// about 625 and the offset to about 1295. A middle no longer than
								// 40 units takes the whole texture.
								int offset = SOCRE_LENGTH - (int) (SOCRE_LENGTH / segmentLen * 40);
								int width = (int) (SOCRE_LENGTH / segmentLen * 40);
								if (40 >= segmentLen) {
									offset = 0;
									width = SOCRE_LENGTH;
								}
								segment1.copyTexture(saveSegment2.texId, offset, 0, width, 20);

								coordinate = (int) likedata[3];
		
								return coordinate;
							}
						}

						// highlight the part of the segment covered since the last frame
						float len1 = WIDTH * likedata[5]
								* (audioframe - lastAudioFrame);
						// len1 is the distance covered since lastAudioFrame at the rate in
						// likedata[5], converted here to texture units.
						int begin = (int) (len1 * SOCRE_LENGTH / segmentLen + 1);
						int leng = (int) (SOCRE_LENGTH
								* likedata[4]
								* (20 + segmentLen + 20)/segmentLen)
								- (int) ((SOCRE_LENGTH * 20)/segmentLen);
						leng -= begin;
						// Close to the left edge, with less than 60 units of the middle covered,
						// the region is set from p alone with a zero first argument.
						if (isSegment2LeftShow) {
							if ((20 + segmentLen
									+ 20) * likedata[4]- 20 < 60) {
								begin = (int) (((20 + segmentLen
										+ 20)* likedata[4]- 20+1)*SOCRE_LENGTH/ segmentLen);
								leng = 0;
							}
						}
						segment1.copyTexture(saveSegment2.texId, leng, 0, begin, 20);

						coordinate = (int) likedata[3];

						return coordinate;
					}
				}
			} else { // is audio on the grass
				// The pitch is off this segment's row, so the caller switches to the second cursor
				// and the sung row is reported instead.
				isSegment1[0] = false;

				coordinate = peakLinenum;
			}

		} else { // is on the top line
			// Once on the top line, a right cap left pending by an earlier frame has its last 20
			// units lit and is shown highlighted.
			if (isRightDraw) {
				isRightDraw = false;
				segment1.copyTexture(saveSegment2.texId, SOCRE_LENGTH - (int)(SOCRE_LENGTH*20 / segmentLen), 0,
						(int)(SOCRE_LENGTH*20 / segmentLen), 20);
				isSegment2RightShow = true;
			}

		}

		return coordinate;
	}

	Boolean isLeftPassed = false;
	Boolean isPassed = false;

	boolean isSegment2LeftShow = false;
	boolean isLeftDraw = false;
	int leftDrawFrame = -1;
	boolean isSegment2RightShow = false;
	boolean isRightDraw = false;
	int rightDrawPeak = 999;

	float segmentLen = 0;

	float segmentLeftStart = 0;
	float segmentTopStart = 0;
	float segmentRightStart = 0;

	float segmentStart = 0;

	float len = 0;
	/**
	 * Layout width of the whole strip; geometry fractions from PcmRecordUtil are multiplied by it.
	 */
	final static public float WIDTH = 1628;

	Graphical segment1Left = null;
	Graphical segment1Right = null;
	Graphical segment2Left = null;
	Graphical segment2Right = null;
	Graphical segment2 = null;
	
	Graphical saveSegment1 = null;
	Graphical saveSegment2 = null;
	Graphical segment1 = null;
	/**
	 * Texture width of the middle bar; draw scales it down to segmentLen.
	 */
	public static int SOCRE_LENGTH = 1920;

	/**
	 * Clears every highlight flag and restores the bar's texture from the plain source, so the
	 * segment can be lit again for a new line.
	 */
	public void recoverTexture(int len,int hei){
		isLeftPassed = isPassed = false;
		isSegment2LeftShow = false;
		isSegment2RightShow = false;
		isLeftDraw = false;
		leftDrawFrame = -1;
		isRightDraw = false;
		
		rightDrawPeak = 999;
		segment1.recoverTexture(saveSegment1.texId, len, hei);
	}
	
	/**
	 * The caps and both source bars are shared with ScoreWindow and other segments; only the
	 * middle bar built from segment1's texture is owned, so copyTexture writes never touch the
	 * shared textures.
	 */
	public SegmentGraphical(Graphical segment1,Graphical segment2,Graphical segment1Left, Graphical segment1Right,
			Graphical segment2Left, Graphical segment2Right) {

		this.segment1Left = segment1Left;
		this.segment1Right = segment1Right;
		this.segment2Left = segment2Left;
		this.segment2Right = segment2Right;
		
		this.saveSegment1 = segment1;
		this.saveSegment2 = segment2;
		this.segment1 = new Graphical(SOCRE_LENGTH, 20, segment1.texId);

	}
	

	
	/**
	 * Exactly one of each cap pair is drawn, chosen by the highlight flags that getCoordinate set.
	 */
	public void draw() {
		if (!isSegment2LeftShow) {
			segment1Left.transMatrix(segmentLeftStart, segmentTopStart, 0);
			segment1Left.draw();
		}

		if (isSegment2LeftShow) {
			segment2Left.transMatrix(segmentLeftStart, segmentTopStart, 0);
			segment2Left.draw();
		}

		// The middle is first placed at an offset fixed by 157, 530 and 710 and by half the gap
		// between SOCRE_LENGTH and segmentLen, then moved to the segment's start and scaled to
		// segmentLen.
		segment1.transMatrix(
				-(MatrixState.toGLWidth(SOCRE_LENGTH/2-segmentLen/2))
						+ MatrixState.toGLWidth(157),
				MatrixState.toGLHeight(530) - MatrixState.toGLHeight(710), 0);
		segment1.transMatrix(segmentLeftStart, segmentTopStart, 0);
		segment1.scaleMatrix(segmentLen / SOCRE_LENGTH, 0.018518519f, 0);
		
		segment1.draw();

		if (!isSegment2RightShow) {
			segment1Right.transMatrix(segmentRightStart, segmentTopStart, 0);
			segment1Right.draw();
		}

		if (isSegment2RightShow) {
			segment2Right.transMatrix(segmentRightStart, segmentTopStart, 0);
			segment2Right.draw();
		}
	}

	/**
	 * Releases only the owned middle texture; ScoreWindow.fini releases the shared caps and
	 * sources.
	 */
	public void fini() {

		if (null != segment1) {
			segment1.finiGraphical();
			segment1 = null;
		}
	}

}

/*
 * Keeps static rendering state that every caller shares: a projection, a view and a model 4x4
 * matrix, plus a unit cube template and conversions between 1920x1080 pixels and GL units.
 * setProjectFrustum and setCamera fill the projection and view. The model matrix is reset with
 * setIdentityM or setInitStack, then changed by translate and rotate. getFinalMatrix combines all
 * three.
 */
package com.torvania.vod.glsurfacetv;

import android.opengl.Matrix;

public class MatrixState
{
    private static float[] mProjMatrix = new float[16];
    private static float[] mVMatrix = new float[16];
    static float[] mMMatrix = new float[16];
    
    /**
     * Fixed at 1920/1080 (about 1.778), so the GL x range used below is [-ratio, ratio] while y
     * spans [-1, 1]. onSurfaceChanged computes its own local ratio and leaves this field
     * unchanged.
     */
    public static float ratio=1920.0f/1080.0f;
    static float screenWidth=1920;
    static float screenHeight=1080;
    
    //定义立方体
    static float[] CUBOID_POINT_1={-1.0f, -1.0f, -1.0f};  
    static float[] CUBOID_POINT_2={1.0f, -1.0f, -1.0f};
    static float[] CUBOID_POINT_3={-1.0f, 1.0f, -1.0f};
    static float[] CUBOID_POINT_4={1.0f, 1.0f, -1.0f};
    static float[] CUBOID_POINT_5={-1.0f, -1.0f, 1.0f};
    static float[] CUBOID_POINT_6={1.0f, -1.0f, 1.0f};
    static float[] CUBOID_POINT_7={-1.0f, 1.0f, 1.0f};
    static float[] CUBOID_POINT_8={1.0f, 1.0f, 1.0f};
    /**
     * 24 rows (six faces of four corners) share the eight corner arrays, so writing one row
     * changes every face using that corner. Rows 0 to 7 (front and back) hold each corner exactly
     * once.
     */
    static float[][] verticeTable={CUBOID_POINT_5,CUBOID_POINT_7,CUBOID_POINT_8,CUBOID_POINT_6,//前
    								CUBOID_POINT_2,CUBOID_POINT_4,CUBOID_POINT_3,CUBOID_POINT_1,//后
    								CUBOID_POINT_6,CUBOID_POINT_8,CUBOID_POINT_4,CUBOID_POINT_2,//右
    								CUBOID_POINT_1,CUBOID_POINT_3,CUBOID_POINT_7,CUBOID_POINT_5,//左
    								CUBOID_POINT_7,CUBOID_POINT_3,CUBOID_POINT_4,CUBOID_POINT_8,//上
    								CUBOID_POINT_1,CUBOID_POINT_5,CUBOID_POINT_6,CUBOID_POINT_2,//下
	};
    
    private static float[] mMVPMatrix;

    public static void setIdentityM()
    {
    	Matrix.setIdentityM(mMMatrix, 0);
    }
    
    public static void setInitStack()
    {
    	// A 0-degree rotation about x, which leaves the model matrix equal to the identity.
    	Matrix.setRotateM(mMMatrix, 0, 0, 1, 0, 0);
    }

    public static void translate(float x,float y,float z)
    {
    	// Post-multiplies the model matrix, so the transform called last acts first on the
    	// vertices; rotate works the same way, with angle in degrees.
    	Matrix.translateM(mMMatrix, 0, x, y, z);
    }

    public static void rotate(float angle,float x,float y,float z)
    {
    	Matrix.rotateM(mMMatrix, 0, angle, x, y, z);
    }

    public static void setCamera
	(
		float cx,	//人眼位置的x
		float cy,   //人眼位置的y
		float cz,   //人眼位置的z
		float tx,   //人眼球看的点x
		float ty,   //人眼球看的点y
		float tz,   //人眼球看的点z
		float upx,  //人眼球上方向的x
		float upy,  //人眼球上方向的y
		float upz   //人眼球上方向的z
	)
    {
    	Matrix.setLookAtM
    	(
    			mVMatrix, 
    			0, 
    			cx, 
    			cy, 
    			cz, 
    			tx, 
    			ty, 
    			tz, 
    			upx, 
    			upy, 
    			upz
    	);
    }

    public static void setProjectFrustum
	(
		float left,		//near面的left
		float right,    //near面的right
		float bottom,   //near面的bottom
		float top,      //near面的top
		float near,     //near面离视点的距离
		float far       //far面离视点的距离
	)
    {
    	Matrix.frustumM(mProjMatrix, 0, left, right, bottom, top, near, far);
    }

    /**
     * Result is projection * view * model. The view * model product is kept in a separate array
     * before the second multiply; a fresh array is returned on every call, so callers may keep it.
     */
    public static float[] getFinalMatrix()
    {
    	mMVPMatrix=new float[16];
    	float[] mvMatrix=new float[16];
    	Matrix.multiplyMM(mvMatrix, 0, mVMatrix, 0, mMMatrix, 0);
    	Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mvMatrix, 0);
        return mMVPMatrix;
    }

    /**
     * Rows 0 to 7 cover all eight corners, so each z becomes plus or minus depth, read from the
     * unit template; e.g. depth 0.5 turns row 0's z of 1 into 0.5. setHeight and setWidth do the
     * same for y and x.
     */
    public static void setDepth(float depth,float[][] verticeTable)//控制深度
    {
    	for(int i=0;i<8;i++){
    		verticeTable[i][2]=MatrixState.verticeTable[i][2]*depth/1;   //前面的Z
    	}
    }
    public static void setHeight(float height,float[][] verticeTable)//控制高度
    {
    	for(int i=0;i<8;i++){
    		verticeTable[i][1]=MatrixState.verticeTable[i][1]*height/1;   //FrontTopLeft.Y
    	}
    }
    public static void setWidth(float width,float[][] verticeTable)//控制宽度
    {
    	for(int i=0;i<8;i++){
    		verticeTable[i][0]=MatrixState.verticeTable[i][0]*width/1;   //FrontTopLeft.X
    	}

    }
    
    /**
     * Maps pixel x in [0, 1920] to [-ratio, ratio]: x = 960 gives 960/1920*2*ratio - ratio = 0,
     * and x = 0 gives -ratio.
     */
    static float toGLX(float x){return x/screenWidth*2*ratio+(-1*ratio);}
    /**
     * Flips the axis, as screen y grows downward: y = 0 gives 1, y = 540 gives 0, y = 1080 gives
     * -1.
     */
    static float toGLY(float y){return 1f-y/screenHeight*2;}
    public static float toGLWidth(float width){return width/screenWidth*2*ratio;}
    public static float toGLHeight(float height){return height/screenHeight*2;}
    
    /**
     * Inverse of toGLX: glX = -ratio gives 0 and glX = 0 gives 960.
     */
    public static float toScreenX(float glX){return toScreenWidth(glX-(-1*ratio));}
    public static float toScreenY(float glY){return toScreenHeight(1f-glY);}
    public static float toScreenWidth(float glWidth){return (glWidth*screenWidth)/(ratio*2);}
    public static float toScreenHeight(float glHeight){return glHeight*screenHeight/2;}
    
    /**
     * Copies rows in order into one array, e.g. the 24-row cube table gives 72 floats; rows may
     * differ in length, and a null row throws NullPointerException.
     */
    public static float[] Float2Array2Float1Array(float[][] orgArray){
    	int length=0;
    	for(float[] array:orgArray){
    		length+=array.length;
    	}
    	float[] newArray=new float[length];
    	int offset=0;
    	for(float[] array:orgArray){
    		for(float num:array){
    			newArray[offset]=num;
    			offset++;
    		}
    	}
    	return newArray;
    }

}

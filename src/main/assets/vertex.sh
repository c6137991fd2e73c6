// Vertex shader of the score line (Graphical): places a textured rectangle.
uniform mat4 u_ProjectionMatrix;
uniform mat4 u_ModelviewMatrix;
attribute vec3 aPosition;
attribute vec2 aTexCoor;
varying vec2 vTextureCoord;

void main() {
    gl_Position = u_ProjectionMatrix * u_ModelviewMatrix * vec4(aPosition, 1.0);
    vTextureCoord = aTexCoor;
}

// Fragment shader of the score line (Graphical): the texture bound on unit 0.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

void main() {
    gl_FragColor = texture2D(sTexture, vTextureCoord);
}

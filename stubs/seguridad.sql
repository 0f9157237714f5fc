-- SQL Server stand-in: the sample security database that SqlServerStandIn loads into H2.
CREATE TABLE Usuarios (Usuario VARCHAR(50) PRIMARY KEY, Password VARCHAR(50));
CREATE TABLE Perfiles (Usuario VARCHAR(50), app VARCHAR(50), Perfil VARCHAR(50));
CREATE TABLE Arbol (Nivel_Num INT, Nivel_Nom VARCHAR(3), app VARCHAR(50), mod VARCHAR(50), sub VARCHAR(50), ent VARCHAR(50));
CREATE TABLE Permisos (Usuario VARCHAR(50), app VARCHAR(50), mod VARCHAR(50), sub VARCHAR(50), ent VARCHAR(50), Permiso INT);
CREATE VIEW vw_ArbolAplicacionExtendido AS SELECT * FROM Arbol;

CREATE ALIAS sp_LoginUser FOR 'mx.brarivo.security.stubs.SqlServerStandIn.loginUser';
CREATE ALIAS sp_LoginUser_Perfil FOR 'mx.brarivo.security.stubs.SqlServerStandIn.loginUserPerfil';
CREATE ALIAS sp_ValidaAccesoAplicacion FOR 'mx.brarivo.security.stubs.SqlServerStandIn.validaAccesoAplicacion';
CREATE ALIAS sp_ValidaAccesoModulo FOR 'mx.brarivo.security.stubs.SqlServerStandIn.validaAccesoModulo';
CREATE ALIAS sp_ValidaAccesoSubModulo FOR 'mx.brarivo.security.stubs.SqlServerStandIn.validaAccesoSubModulo';
CREATE ALIAS sp_ValidaAccesoEntidad FOR 'mx.brarivo.security.stubs.SqlServerStandIn.validaAccesoEntidad';

-- One application: a module, a sub-module and an entity; the levels below a node are ''
INSERT INTO Arbol VALUES (1, 'APP', 'Ventas', '', '', ''), (2, 'MOD', 'Ventas', 'Clientes', '', ''),
	(3, 'SUB', 'Ventas', 'Clientes', 'Altas', ''), (4, 'ENT', 'Ventas', 'Clientes', 'Altas', 'Cliente');

-- admin: admin (1) on the whole tree; lector: read (2) on all but the entity
INSERT INTO Usuarios VALUES ('admin', 'admin123'), ('lector', 'lector456');
INSERT INTO Perfiles VALUES ('admin', 'Ventas', 'Administrador'), ('lector', 'Ventas', 'Consulta');
INSERT INTO Permisos SELECT 'admin', app, mod, sub, ent, 1 FROM Arbol;
INSERT INTO Permisos SELECT 'lector', app, mod, sub, ent, 2 FROM Arbol WHERE Nivel_Nom <> 'ENT';
